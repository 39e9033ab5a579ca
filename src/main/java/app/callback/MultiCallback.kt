/*
 * Implements many unrelated callback interfaces in one class, and each instance serves a single
 * role fixed by its constructor values. The two untyped payloads, first and second, are cast
 * inside each method to whatever that role needs. Some methods branch on kind, while the rest
 * ignore it. The roles cover camera capture and surface setup, playback listener dispatch, event
 * store loading and deletion, local cache garbage collection, write acknowledgement, and message
 * channel replies. The only state is the three immutable constructor values, so calling a method
 * with payloads meant for another role fails at the first cast.
 */
package app.callback

import analytics.Collector
import androidx.media3.exoplayer.analytics.AnalyticsListener.EventTime
import androidx.media3.exoplayer.analytics.AnalyticsListener.Events
import analytics.PlaybackListener

import android.content.Context
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.os.SystemClock
import android.util.SparseArray

import androidx.car.app.IStartCarApp
import androidx.car.app.notification.CarAppNotificationBroadcastReceiver
import androidx.car.app.utils.RemoteUtils

import batches.BatchResult

import app.download.model.DownloadException
import camera.CameraInitializer
import camera.InitRunnable
import app.runner.InputSurfaceRequest
import camera.ProxyImageSource
import camera.SurfaceInfo
import camera.SurfaceInfoListener

import checks.Verify

import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.firestore.proto.Target
import com.google.protobuf.InvalidProtocolBufferException

import common.Handle

import concurrent.ResultFuture

import continuations.Request
import continuations.ResultProcessor
import continuations.Settings

import androidx.media3.common.text.CueGroup
import drm.KeyLoadInfo

import encoding.PathCodec

import app.download.model.ErrorMapper

import eventstore.DbFunction
import eventstore.EventStore
import eventstore.MetadataEntry
import eventstore.StoredEvent

import frames.FrameInfo
import frames.FrameTracker
import frames.NormalizedFrame

import androidx.concurrent.futures.CallbackToFutureAdapter.Completer
import androidx.concurrent.futures.CallbackToFutureAdapter.Resolver
import androidx.concurrent.futures.CallbackToFutureAdapter

import futureutil.AsyncTransform
import futureutil.FailedFuture
import futureutil.FutureUtil

import checks.GlChecks
import gl.InputFormat

import guard.GuardedWork

import holders.PipelineHolder

import imagecapture.CaptureItem
import imagecapture.CaptureSession
import imagecapture.ImageListener
import imagecapture.ImageSource

import imaging.WrappedImageSource

import io.flutter.plugin.common.BasicMessageChannel
import io.sentry.IScope
import io.sentry.ITransaction
import io.sentry.Scope
import io.sentry.android.core.internal.gestures.SentryGestureListener

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference

import androidx.media3.common.util.ListenerSet.Event
import androidx.media3.common.util.ListenerSet.IterationFinishedEvent
import listeners.ValueConsumer

import local.CollectionResult
import local.GcContext
import local.LocalDb
import local.LocalStore
import local.OrphanRemover
import local.SequenceBuffer
import local.SequenceCollector
import local.StorageOwner
import local.TargetEntry
import local.TargetRemover

import logging.Logger

import mapping.Mapper

import androidx.media3.common.AudioAttributes
import androidx.media3.common.Player.Commands
import androidx.media3.common.DeviceInfo
import androidx.media3.common.FlagSet
import androidx.media3.common.Metadata
import androidx.media3.common.PlaybackParameters
import androidx.media3.common.Player
import androidx.media3.common.TrackSelectionParameters
import androidx.media3.common.Tracks
import androidx.media3.common.VideoSize
import model.DocumentKey
import firestore.core.ItemSource
import firestore.core.SnapshotVersion
import modules.ModuleHolder

import mutation.Mutation
import mutation.MutationBatch
import mutation.MutationResult

import pipelines.CapturePipeline

import priority.Priority

import ranges.Bounds

import reasons.DropReason

import render.CaptureTask
import processing.InitConfig
import sorted.KeyedMap

import strings.Concat

import suppliers.ValueSupplier

import cache.DocumentCache
import support.ResultDelivery

import transformer.TransformStage

import transforms.Transform

import transport.EventContext

import upload.Uploader

/** Shared callback whose behaviour is selected by [kind]. */
class MultiCallback(val kind: Int, val first: Any?, val second: Any?) :
    Resolver<Any?>, ImageListener, GuardedWork, DbFunction, BasicMessageChannel.Reply<Any?>, SurfaceInfoListener,
    Transform, AsyncTransform, ValueConsumer, ValueSupplier, RemoteUtils.RemoteCall<Any?>, Continuation<Any?, Any?>,
    IterationFinishedEvent<Any>, Event<Any>, Scope.IWithTransaction {

    override fun accept(t: ITransaction?) {
        // Both payloads are cast as nullable, so null scope or listener values pass through to
        // SentryGestureListener.d unchanged.
        val gestureListener = first as SentryGestureListener?
        val scope = second as IScope?

        SentryGestureListener.d(scope, t, gestureListener)
    }

    override fun apply(bitmap: Any?): ResultFuture {
        val assistedFactory = first as CaptureSession
        val captureCompleters = second as ArrayList<*>

        // Both options are read from the first capture item only, so the list must hold at least
        // one item or indexing throws; quality falls back to 100 and rotation to 0 when unset.
        val jpegQuality = (captureCompleters[0] as CaptureItem).options.retrieve(CaptureItem.QUALITY_KEY, 100) as Int
        val rotationDegrees = (captureCompleters[0] as CaptureItem).options.retrieve(CaptureItem.ROTATION_KEY, 0) as Int

        val processorNode = assistedFactory.pipelineHolder as PipelineHolder
        val outputNode = (processorNode.pipeline as CapturePipeline).outputNode
        // A missing output node means the pipeline has not been set up yet, so the failure is
        // returned as a future instead of being thrown.
        return if (outputNode != null) {
            val outputNodeKeyValue = outputNode.value as InitConfig
            // The completer-backed future from CaptureTask is wrapped again so the result matches
            // this transform's future return type.
            FutureUtil.immediate(
                CallbackToFutureAdapter.getFuture(
                    CaptureTask(jpegQuality, rotationDegrees, outputNodeKeyValue)
                )
            )
        } else {
            FailedFuture(Exception("Failed to take picture: pipeline is not ready."), 1)
        }
    }

    override fun accept(frameInfo: Any?) {
        val tracker = first as FrameTracker
        val lastChosenFrameTimeNs = second as AtomicLong
        val switchInfo = frameInfo as FrameInfo
        val normalizedInfo = NormalizedFrame(switchInfo.key, Bounds.combine(switchInfo.start, switchInfo.end))

        // Every frame is recorded in the tracker's entries, even one that is not submitted below.
        tracker.entries.add(normalizedInfo)

        val presentationTimeUs = switchInfo.presentationTimeUs
        // The running maximum skips the sentinel time, and a stored sentinel is replaced outright.
        // For example, stored sentinel and frame time 4000 store 4000; stored 6000 and frame time
        // 4000 keep 6000.
        if (presentationTimeUs != -9223372036854775807L) {
            val currentMax = lastChosenFrameTimeNs.get()
            val candidateMax = if (currentMax == -9223372036854775807L) presentationTimeUs
            else kotlin.math.max(currentMax, presentationTimeUs)
            lastChosenFrameTimeNs.set(candidateMax)
        }

        val upstreamDurationUs = tracker.upstreamDurationUs
        // With upstream duration 5000, a frame at 4000 is dropped and one at 5000 is submitted. A
        // frame carrying the sentinel time is never kept unless the duration is also the sentinel,
        // because the sentinel compares below any real duration.
        val shouldKeepFrame =
            (upstreamDurationUs == -9223372036854775807L || presentationTimeUs >= upstreamDurationUs)
        if (shouldKeepFrame) {
            tracker.submit(normalizedInfo)
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun compute(input: Any?): Any? {
        // Kind 7 loads a batch of stored events with metadata; every other kind delegates to the
        // transform stage's mapper.
        if (kind == 7) {
            val eventStore = first as EventStore
            val eventContext = second as EventContext
            val sQLiteDatabase = input as SQLiteDatabase
            val preconditions = eventStore.config
            val batchSize = preconditions.loadBatchSize

            // The context's own priority is loaded first, and it alone can fill the whole batch.
            val subList = eventStore.loadEvents(sQLiteDatabase, eventContext, batchSize) as ArrayList<Any?>

            // Other priorities top up the batch in the order Priority.values() gives. For example,
            // batchSize 200 with 150 loaded asks the next priority for 50, and the loop stops once
            // nothing remains.
            for (priority in Priority.values()) {
                if (priority == eventContext.priority) {
                    continue
                }
                val remainingEvents = batchSize - subList.size
                if (remainingEvents <= 0) {
                    break
                }
                subList.addAll(eventStore.loadEvents(sQLiteDatabase, eventContext.withPriority(priority), remainingEvents))
            }
            val metadataByEventId: MutableMap<Long, MutableSet<MetadataEntry>> = HashMap()
            // Event ids are joined into one IN clause, so ids 4, 9 and 12 give "event_id IN
            // (4,9,12)" and a single metadata query covers the whole batch.
            val stringBuilder = StringBuilder("event_id IN (")
            for (i in 0 until subList.size) {
                stringBuilder.append((subList[i] as StoredEvent).id)
                if (i < subList.size - 1) {
                    stringBuilder.append(',')
                }
            }
            stringBuilder.append(')')
            sQLiteDatabase
                .query(
                    "event_metadata",
                    arrayOf("event_id", "name", "value"),
                    stringBuilder.toString(),
                    null,
                    null,
                    null,
                    null
                )
                .use { cursor ->
                    while (cursor.moveToNext()) {
                        val eventId = cursor.getLong(0)
                        // Metadata rows are grouped by event id so each event's entries can be
                        // attached in one pass below.
                        metadataByEventId
                            .getOrPut(eventId) { HashSet() }
                            .add(MetadataEntry(cursor.getString(1), cursor.getString(2)))
                    }
                }
            // The list iterator replaces events in place, keeping the priority order from loading;
            // events without metadata stay as loaded.
            val listIterator = subList.listIterator()
            while (listIterator.hasNext()) {
                val nextEvent = listIterator.next() as StoredEvent
                val eventId = nextEvent.id
                if (metadataByEventId.containsKey(eventId)) {
                    // Rebuild the payload with its stored metadata attached.
                    val builder = nextEvent.payload.toBuilder()
                    for (mdKeyValue in metadataByEventId[eventId]!!) {
                        builder.addMetadata(mdKeyValue.name, mdKeyValue.value)
                    }
                    listIterator.set(StoredEvent(eventId, nextEvent.context, builder.build()))
                }
            }
            return subList
        } else {
            val transform = first as TransformStage
            // The input is passed through unchanged to the mapper held by the stage's step.
            return (transform.step.delegate as Mapper).compute(input)
        }
    }

    override fun invoke(player: Any, events: FlagSet) {
        val collector = first as Collector
        val playerHandle = second as Player
        (player as PlaybackListener).onEvents(playerHandle, Events(events, collector.eventTimes))
    }

    override fun onInfo(info: SurfaceInfo) {
        val processor = first as InitConfig
        val request = second as InputSurfaceRequest
        // YUV is chosen only when the request spec supports it and the surface info asks for it;
        // otherwise the default format applies.
        val isYuv = request.spec.supportsYuv() && info.wantsYuv
        val format = if (isYuv) InputFormat.YUV else InputFormat.DEFAULT
        val processorNode = processor.renderer
        // Renderer state is only touched after checking that it is initialized and that the call
        // runs on its GL thread.
        GlChecks.checkFlag(processorNode.initialized as AtomicBoolean, true)
        GlChecks.checkThread(processorNode.glThread as Thread)
        // The renderer is rebuilt only when the format actually changes, so repeated infos with
        // the same format cost nothing.
        if ((processorNode.inputFormat as InputFormat) != format) {
            processorNode.inputFormat = format
            processorNode.rebuild(processorNode.textureName)
        }
    }

    override fun onImage(edge: ImageSource?) {
        // Kind 2 forwards the proxy source and other kinds forward the wrapped source; in both
        // cases the source passed in is ignored.
        if (kind == 2) {
            val request = first as ProxyImageSource
            val cFuture = second as ImageListener
            cFuture.onImage(request)
        } else {
            val surface = first as WrappedImageSource
            val cFuture = second as ImageListener
            cFuture.onImage(surface)
        }
    }

    override fun call(): Any? {
        val iStartCarApp = first as IStartCarApp?
        val intent = second as Intent?
        iStartCarApp!!.startCarApp(intent)
        return null
    }

    @Suppress("UNCHECKED_CAST")
    override fun attachCompleter(newEdge: Completer<Any?>): Any {
        // Kind 1 starts camera initialization, and other kinds hand the completer to a surface
        // request; each branch returns a label naming the future.
        return if (kind == 1) {
            val initializer = first as CameraInitializer
            val cameraX = second as Context
            val cameraXExecutor = initializer.executor
            // The start time comes from the monotonic elapsed clock, so wall clock changes cannot
            // distort the measured duration passed to the runnable.
            val startTimestampMillis = SystemClock.elapsedRealtime()
            // Initialization runs on the initializer's own executor, which is also handed to the
            // runnable; the completer travels with it and is completed there, not here.
            cameraXExecutor.execute(InitRunnable(initializer, cameraX, cameraXExecutor, 1, newEdge, startTimestampMillis))
            "CameraX initInternal"
        } else {
            val request = first as InputSurfaceRequest
            val newEdgeHolder = second as AtomicReference<Completer<Any?>?>
            // The completer is only stored, and whoever reads the shared reference later completes
            // the recreated surface future.
            newEdgeHolder.set(newEdge)
            "SurfaceRequest-surface-recreation(${request.hashCode()})"
        }
    }

    override fun execute(): Any? {
        // Kind 5 deletes uploaded events by id; every other kind records dropped events.
        return if (kind == 5) {
            val repository = first as Uploader
            val eventIds = second as Iterable<*>
            val eventStore = repository.store as EventStore
            // The delete statement is only built and run when at least one id exists.
            if (eventIds.iterator().hasNext()) {
                val sql = "DELETE FROM events WHERE _id in " + EventStore.toInClause(eventIds)
                eventStore.database().compileStatement(sql).execute()
            }
            null
        } else {
            val repository = first as Uploader
            val ackByErrorEntry = second as HashMap<*, *>
            // Each map entry becomes one drop record, with the value as the count and the key as
            // the string identifying the dropped events.
            for (entry in ackByErrorEntry.entries) {
                (repository.healthRecorder as EventStore).recordDrop(
                    (entry.value as Int).toLong(),
                    DropReason.INVALID_PAYLOD,
                    entry.key as String
                )
            }
            null
        }
    }

    override fun get(): Any? {
        // Kind 13 runs size-triggered garbage collection of the local cache; every other kind
        // acknowledges a committed mutation batch.
        if (kind == 13) {
            val collector = first as LocalStore
            val gcContext = second as GcContext
            val expiredTargetIds: SparseArray<*> = collector.activeTargetIds
            val sqLitePersistence = gcContext.persistence as StorageOwner
            val db = sqLitePersistence.db as LocalDb
            val pageCount = db.query("PRAGMA page_count")
                .open()
                .use { cursor ->
                    if (cursor.moveToFirst()) cursor.getLong(0) else null
                }!!

            val pageSize = db.query("PRAGMA page_size")
                .open()
                .use { cursor -> if (cursor.moveToFirst()) cursor.getLong(0) else null }!!

            // The database size in bytes is page size times page count. For example, 4096 × 30000
            // = 122,880,000, which is above the 104,857,600 threshold, so collection proceeds.
            val totalSizeBytes = pageSize * pageCount

            val minBytesThreshold = 104857600L
            val percentageToCollect = 10
            if (totalSizeBytes < minBytesThreshold) {
                Logger.log(
                    1,
                    "LruGarbageCollector",
                    "Garbage collection skipped; Cache size " +
                            totalSizeBytes +
                            " is lower than threshold " +
                            minBytesThreshold
                )
                return CollectionResult()
            }

            val startTs = System.currentTimeMillis()

            val targetCount = db.targetStore.targetCount
            val orphanedCount = db.query(
                "SELECT COUNT(*) FROM (SELECT sequence_number FROM target_documents GROUP BY path HAVING COUNT(*) = 1 AND target_id = 0)"
            )
                .open()
                .use { cursor -> if (cursor.moveToFirst()) cursor.getLong(0) else null }
            // Ten percent of orphaned documents plus targets gives the count, truncated toward
            // zero. For example, 8000 + 2000 gives 1000, and 12 + 3 gives 1.5, which becomes 1.
            var sequenceNumbersToCollect = (percentageToCollect / 100.0f * (orphanedCount!! + targetCount)).toInt()

            // Limit how many sequence numbers are collected in one run.
            if (sequenceNumbersToCollect > 1000) {
                Logger.log(
                    1,
                    "LruGarbageCollector",
                    Concat.prefixed(
                        sequenceNumbersToCollect,
                        "Capping sequence numbers to collect down to the maximum of 1000 from "
                    )
                )
                // For example, 12000 + 3000 would give 1500, which is logged and cut to 1000.
                sequenceNumbersToCollect = 1000
            }

            val countedTargetsTs = System.currentTimeMillis()

            val targetStore = db.targetStore
            // With nothing to collect the bound becomes -1, and both removal queries below compare
            // sequence numbers against it with <=.
            val upperBound: Long =
                if (sequenceNumbersToCollect == 0) {
                    -1L
                } else {
                    // Keep the lowest sequence numbers; the head of the queue is the upper bound.
                    val lruRemover = SequenceBuffer(sequenceNumbersToCollect)
                    val bytesObserverByTarget = SequenceCollector(lruRemover, 0)
                    targetStore.db.query("SELECT target_proto FROM targets")
                        .open()
                        .use { cursor ->
                            while (cursor.moveToNext()) {
                                val blob = cursor.getBlob(0)
                                val targetEntry: TargetEntry
                                try {
                                    // A target that fails to parse is reported through Verify.fail
                                    // and then aborts the whole run by throwing.
                                    targetEntry = targetStore.serializer.decodeTarget(Target.parseFrom(blob))
                                } catch (e: InvalidProtocolBufferException) {
                                    Verify.fail("TargetData failed to parse: %s", e)
                                    throw NullPointerException()
                                }
                                bytesObserverByTarget.accept(targetEntry)
                            }
                        }

                    // Orphaned document sequence numbers go into the same buffer as the target
                    // ones, so targets and documents compete for the same lowest slots.
                    val bytesObserverByDoc = SequenceCollector(lruRemover, 1)
                    db.query(
                        "select sequence_number from target_documents group by " +
                                "path having COUNT(*) = 1 AND target_id = 0"
                    )
                        .open()
                        .use { cursor ->
                            while (cursor.moveToNext()) {
                                val sequenceNumber = cursor.getLong(0)
                                bytesObserverByDoc.accept(sequenceNumber)
                            }
                        }

                    lruRemover.queue.peek() as Long
                }
            val nObserverTs = System.currentTimeMillis()

            val removedTargetCount = IntArray(1)
            val removeTargetsQuery = targetStore.db.query(
                "SELECT target_id FROM targets WHERE last_listen_sequence_number <= ?"
            )
            removeTargetsQuery.bind(upperBound)
            // Matching targets are removed through TargetRemover, which receives the store's
            // active target id array and a one-element counter it increments.
            removeTargetsQuery.each(TargetRemover(targetStore, expiredTargetIds, removedTargetCount, 2))
            // Target metadata is saved once, after every matching target has been removed.
            targetStore.saveMetadata()
            val targetsRemoved = removedTargetCount[0]
            val removeTargetsTs = System.currentTimeMillis()

            val removedDocCount = IntArray(1)
            val removedPaths = ArrayList<Any?>()
            // The array holds the last path seen so the remover can advance it, and each page
            // query resumes strictly after that path.
            val lastPath = arrayOf(ItemSource.EMPTY)
            // Remove orphaned documents page by page until a page comes back short.
            while (true) {
                val pageQuery: Handle = db.query(
                    "select path from target_documents group by path having COUNT(*) = 1 AND target_id = 0 AND sequence_number <= ? AND path > ? LIMIT ?"
                )
                val args = arrayOfNulls<Any>(3)
                args[0] = upperBound
                args[1] = PathCodec.encode(lastPath[0])
                args[2] = 100
                pageQuery.bind(*args)
                // Pages hold 100 rows, so any page under 100 means the end. For example, 250
                // orphans are removed as 100, 100 and 50, and the loop stops after the third page.
                if (pageQuery.each(OrphanRemover(0, sqLitePersistence, removedDocCount, removedPaths, lastPath)) != 100) {
                    break
                }
            }
            // The collected paths are removed from the remote document cache in one call after all
            // pages finish.
            db.remoteDocs.removeAll(removedPaths)
            val docsRemoved = removedDocCount[0]
            val removeDocumentsTs = System.currentTimeMillis()

            val logEntry = Concat.builderOf(
                Concat.appendLong(
                    StringBuilder("LRU Garbage Collection:\n\tCounted targets in "),
                    countedTargetsTs - startTs,
                    "ms\n"
                )
            )
            // The summary logs the time each phase took, measured between the timestamps taken
            // after each phase.
            Logger.log(
                1,
                "LruGarbageCollector",
                Concat.builderOf(
                    Concat.builderOf(
                        Concat.builderOf(
                            logEntry.append(
                                "\tDetermined least recently used $sequenceNumbersToCollect sequence numbers in ${nObserverTs - countedTargetsTs}ms\n"
                            ).toString()
                        )
                            .append("\tRemoved $targetsRemoved targets in ${removeTargetsTs - nObserverTs}ms\n")
                            .toString()
                    )
                        .append("\tRemoved $docsRemoved documents in ${removeDocumentsTs - removeTargetsTs}ms\n")
                        .toString()
                )
                    .append("Total Duration: ${removeDocumentsTs - startTs}ms")
                    .toString()
            )

            // The collection returns a newly built CollectionResult, the same as when collection
            // is skipped.
            return CollectionResult()
        } else {
            val collector = first as LocalStore
            val batchResult = second as BatchResult
            val hints = batchResult.batch as MutationBatch
            val results = batchResult.mutationResults as ArrayList<*>

            val mutationQueue = collector.mutationQueue
            // The stream token from the acknowledgement is saved before any document is changed.
            mutationQueue.streamToken = batchResult.streamToken as com.google.protobuf.ByteString
            mutationQueue.saveToken()

            val remoteDocumentCache = collector.documentCache
            val mutations = hints.mutations
            for (key in hints.keys()) {
                val preMutationDocument = remoteDocumentCache.get(key as DocumentKey)
                val docVersion = (batchResult.docVersions as KeyedMap).lookup(key) as SnapshotVersion?
                Verify.check(
                    docVersion != null,
                    "docVersions should contain every doc in the write."
                )
                // Results are applied only when the cached document is older than the acknowledged
                // version. For example, cached 5 against acknowledged 7 applies them, while cached
                // 8 is left alone.
                if (preMutationDocument.version.compareTo(docVersion!!) < 0) {
                    val mutationCount = mutations.size
                    val resultsLength = results.size

                    // Mutations and results are paired by index, so their lengths must match
                    // before any result is applied.
                    Verify.check(
                        mutationCount == resultsLength,
                        "Mismatch between mutations length (%d) and " + "results length (%d)",
                        mutationCount,
                        resultsLength
                    )

                    for (j in 0 until mutationCount) {
                        val mutation = mutations[j] as Mutation
                        if (mutation.key == preMutationDocument.key) {
                            mutation.applyResult(preMutationDocument, results[j] as MutationResult)
                        }
                    }

                    // The document is written back at the commit version only if it exists after
                    // the results are applied.
                    if (preMutationDocument.exists()) {
                        remoteDocumentCache.add(
                            preMutationDocument,
                            batchResult.commitVersion as SnapshotVersion
                        )
                    }
                }
            }

            // The batch leaves the queue, and its id is released, only after all its documents are
            // handled.
            collector.mutationQueue.removeBatch(hints)
            collector.mutationQueue.performConsistencyCheck()

            collector.batchTracker.releaseBatch(hints.batchId)

            val changeBuffer = collector.changeTracker
            val affectedKeys: MutableSet<DocumentKey> = HashSet()
            // Only mutations whose results carry transform results mark their keys as affected,
            // and those documents are read back from the cache.
            for (i in results.indices) {
                if ((results[i] as MutationResult).transformResults.isEmpty()) continue
                affectedKeys.add((mutations[i] as Mutation).key)
            }

            val keyLookup = (changeBuffer.value as DocumentCache).getAll(affectedKeys)
            changeBuffer.update(keyLookup)
            // The returned view covers every key in the batch, not just the refreshed ones.
            return collector.changeTracker.resolve(hints.keys())
        }
    }

    override fun invoke(listener: Any) {
        // Kinds 18 to 27 choose the listener callback, and any other kind reports changed
        // available commands.
        when (kind) {
            18 -> {
                val eventTime = first as EventTime
                val audioAttributes = second as AudioAttributes
                (listener as PlaybackListener).onAudioAttributesChanged(eventTime, audioAttributes)
            }
            19 -> {
                val eventTime = first as EventTime
                val metadata = second as Metadata
                (listener as PlaybackListener).onMetadata(eventTime, metadata)
            }
            20 -> {
                val eventTime = first as EventTime
                val playbackParameters = second as PlaybackParameters
                (listener as PlaybackListener).onPlaybackParametersChanged(eventTime, playbackParameters)
            }
            21 -> {
                val eventTime = first as EventTime
                // Kinds 21 and 24 both reach onCues, with a plain list here and a cue group below.
                val cues = second as List<*>
                (listener as PlaybackListener).onCues(eventTime, cues)
            }
            22 -> {
                val eventTime = first as EventTime
                val deviceInfo = second as DeviceInfo
                (listener as PlaybackListener).onDeviceInfoChanged(eventTime, deviceInfo)
            }
            23 -> {
                val eventTime = first as EventTime
                val tracks = second as Tracks
                (listener as PlaybackListener).onTracksChanged(eventTime, tracks)
            }
            24 -> {
                val eventTime = first as EventTime
                val cueSet = second as CueGroup
                (listener as PlaybackListener).onCues(eventTime, cueSet)
            }
            25 -> {
                val eventTime = first as EventTime
                val videoSize = second as VideoSize
                val playbackListener = listener as PlaybackListener
                playbackListener.onVideoSizeChanged(eventTime, videoSize)
                // Both overloads are called, the second with width, height, 0 and the pixel aspect
                // ratio taken from the same VideoSize.
                playbackListener.onVideoSizeChanged(eventTime, videoSize.width, videoSize.height, 0, videoSize.pixelWidthHeightRatio)
            }
            26 -> {
                val eventTime = first as EventTime
                val selectionParameters = second as TrackSelectionParameters
                (listener as PlaybackListener).onTrackSelectionParametersChanged(eventTime, selectionParameters)
            }
            27 -> {
                val eventTime = first as EventTime
                val loadInfo = second as KeyLoadInfo
                val playbackListener = listener as PlaybackListener
                // The overload without load info is called first, then the one with it.
                playbackListener.onDrmKeysLoaded(eventTime)
                playbackListener.onDrmKeysLoaded(eventTime, loadInfo)
            }
            else -> {
                val eventTime = first as EventTime
                val commands = second as Commands
                (listener as PlaybackListener).onAvailableCommandsChanged(eventTime, commands)
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun reply(reply: Any?) {
        val onSuccess = first as Function1<Result<Any?>, Unit>
        val channelName = second as String?

        if (reply is List<*>) {
            // A list with at least two elements becomes a DownloadException built from its first
            // two strings and an optional third element, which is null when absent.
            if (reply.size > 1) {
                onSuccess(
                    Result.failure(
                        DownloadException(
                            reply[0] as String,
                            reply[1] as String,
                            reply.getOrNull(2) as String?
                        )
                    )
                )
            } else {
                // An empty or one-element list is treated as success, and Unit is delivered
                // through ResultDelivery.
                ResultDelivery.success(Unit, onSuccess)
            }
        } else onSuccess(Result.failure(ErrorMapper.map(channelName)))
    }

    override fun then(task: Task<Any?>): Any? {
        val module = first as ModuleHolder
        val request = second as Request
        // Reading task.result throws when the task did not succeed, so only a successful processor
        // reaches process.
        val result = task.result as ResultProcessor
        // The processed result is wrapped in a task that is already complete.
        return Tasks.forResult(result.process(request, module.settings as Settings))
    }
}
