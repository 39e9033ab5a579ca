/*
 * Adapts one object to many single-method callback interfaces: each instance stores an integer
 * `kind` and an untyped `target`, and every method casts `target` to the type it needs before
 * forwarding the call. Methods that serve more than one role switch on `kind`, and any value they
 * don't list falls through to a default branch. Both fields are fixed at construction, so the
 * caller must pair each `kind` with a matching `target`; a mismatch surfaces as a
 * ClassCastException on first use. The longest path is the index backfill in `get`, which reads
 * documents and overlays per collection group and then records a new offset for each index.
 */
package app.core

import android.content.Context
import android.view.View
import androidx.car.app.model.Toggle
import androidx.car.app.navigation.model.NavigationTemplate
import androidx.car.app.navigation.model.PanModeListener
import appinfo.AppInfo
import arch.Mapper
import audio.AudioSourceHolder
import cache.DocumentCache
import app.callback.MultiCallback
import app.livedata.Preconditions
import client.ComponentProvider
import app.sync.FirestoreClient
import app.evvanor.CodecDispatcher
import app.keyformat.ReplyCallback
import collect.Combiner
import collect.EntryNode
import collect.EventObserver
import collect.Listener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.firestore.FirebaseFirestore
import com.google_mlkit_text_recognition.TextRecognizer
import androidx.concurrent.futures.CallbackToFutureAdapter.Resolver
import androidx.concurrent.futures.CallbackToFutureAdapter.Completer
import components.ComponentCreator
import components.ComponentFactory
import container.ComponentContainer
import events.FilterUtil
import androidx.media3.common.util.ListenerSet
import events.Subscriber
import executors.ExecutorUtil
import functions.Invoker
import com.google.common.util.concurrent.ListenableFuture
import heartbeat.StatusCodeCompanion
import heartbeat.StatusCodeRegistry
import info.ConnectionSettings
import inject.ProviderCallback
import inject.ValueHolder
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.util.ViewUtils
import io.sentry.IScope
import io.sentry.ScopeCallback
import io.sentry.android.core.internal.gestures.SentryGestureListener
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap
import java.util.HashSet
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean
import listeners.ComponentListener
import local.BackfillerHolder
import local.BatchResult
import local.IndexRegistry
import local.LocalDb
import local.OverlayRowProcessor
import logging.Logger
import media.MetadataChange
import model.DatabaseIdEntry
import model.IndexOffset
import firestore.core.ItemSource
import model.SequenceNumber
import model.MutableDoc
import mutation.ChangeSet
import mutation.ObjectChange
import operation.ValueConsumer
import paths.ResourcePath
import androidx.media3.common.Metadata
import androidx.media3.common.Player
import androidx.media3.common.VideoSize
import processing.ProcessorHolder
import app.buffer.ResultHolder
import publish.Publisher
import registry.ComponentHolder
import registry.ComponentKey
import resolve.LongResolver
import runners.ReleaseTask
import sensors.SensorHandlers
import sensors.SensorStreamHandler
import signals.Event
import sorting.ComparatorAdapter
import sqlite.QueryHelper
import streams.ControlParams
import streams.StreamUpdater
import app.dispatch.TaskRunnable
import androidx.media3.common.text.CueGroup
import transforms.ValueListener
import util.Defaults
import util.ResultListener
import util.Scheduler
import util.TaskListener
import util.TaskQueue
import video.MutableTags
import video.VideoCaptureHolder

class DispatchHandler : OnSuccessListener<Any?>, ValueListener, TaskListener, ProviderCallback, ValueConsumer,
    ListenerSet.Event<Any>, MethodChannel.MethodCallHandler, Resolver<Any?>, ResultListener, Toggle.OnCheckedChangeListener,
    ViewUtils.ViewVisitor, Mapper, Subscriber, ComponentCreator, ScopeCallback {
    /**
     * Chooses the branch inside shared methods: 1 and 3 in combine, 2, 5 and 6 in transform, 8 in
     * onUpdate, 13 in attachCompleter, and 22 to 25 in invoke. Any other value takes that method's
     * else branch.
     */
    val kind: Int
    /**
     * Receives every forwarded call. Each method casts it to a different type, so only the methods
     * that fit the stored object may be called. A null target fails in every cast to a non-null
     * type.
     */
    val target: Any?

    constructor(params: ControlParams, holder: VideoCaptureHolder) {
        // Fixing kind at 13 makes attachCompleter take the video stream-update branch. `params` is
        // not kept.
        kind = 13
        target = holder
    }

    constructor(target: Any?, kind: Int) {
        this.kind = kind
        this.target = target
    }

    override fun apply(p0: Any?): ListenableFuture<*>? {
        // The invoker's result must be a ListenableFuture or null, or the cast throws.
        return (target as Invoker).invoke(p0) as ListenableFuture<*>?
    }

    override fun run(p0: IScope) {
        // Passes the gesture listener held as target, together with the scope, to the static
        // helper.
        SentryGestureListener.c(target as SentryGestureListener, p0)
    }

    override fun transform(p0: Any?): Any? = when (kind) {
        2 -> {
            // Kind 2 wraps the map entry in an EntryNode and links it to the DispatchHandler held
            // as target.
            val handler = target as DispatchHandler
            val entry = p0 as Map.Entry<*, *>
            EntryNode(entry, handler)
        }
        5 -> {
            val processor = target as ProcessorHolder
            // Kind 5 lets a result through unless flag bit 0x400 is set and FilterUtil marks its
            // value. For example, flags 0x400 with a filtered value gives null, while flags 0
            // returns the result unchanged. A null input stays null.
            val result = p0 as ResultHolder?
            if (result != null && ((processor.flags and 0x400) == 0 || !FilterUtil.isFiltered(result.value))) result
            else null
        }
        6 -> {
            val firestore = target as FirebaseFirestore
            val scheduler = p0 as Scheduler
            // A new client is built on every call while the lock on field `i` is held. The
            // scheduler comes from the argument, and everything else comes from the instance.
            synchronized(firestore.i) {
                val databaseId = firestore.c
                val databaseKey = firestore.d
                val settings = ConnectionSettings(8, databaseId, databaseKey, false)
                FirestoreClient(firestore.b, settings, firestore.e, firestore.f, scheduler, firestore.j, firestore.a.transform(firestore.h) as ComponentProvider)
            }
        }
        else -> (target as LongResolver).resolve(p0 as Long?)
    }

    @Suppress("UNCHECKED_CAST")
    override fun run(p0: View): Boolean {
        // Returns the static helper's answer for the view, given the array of classes held as
        // target.
        return ViewUtils.b(target as Array<Class<*>>, p0)
    }

    override fun combine(p0: Any?, p1: Any?): Any? {
        return when (kind) {
            // Kinds 1 and 3 ignore the first argument and pass the second, as a ReplyCallback, to
            // the dispatcher. Other kinds treat the second argument as a list and combine it under
            // a MultiCallback built from the observer and the first argument.
            1, 3 -> (target as CodecDispatcher).parseKey(p1 as ReplyCallback)
            else -> {
                val observer = target as EventObserver
                Combiner.combineAll(MultiCallback(10, observer, p0), p1 as List<*>)
            }
        }
    }

    override fun accept(p0: Any?) {
        (target as Listener).onEvent(p0 as Event?)
    }

    override fun onUpdate(holder: ValueHolder) {
        when (kind) {
            // Any non-null value here is of an incompatible type.
            8 -> synchronized(target as ComponentKey) {
                if (holder.get() != null) throw ClassCastException()
            }
            else -> {
                val componentHolder = target as ComponentHolder
                // Holding the lock keeps the three steps together. The listener is assigned before
                // attach runs, because attach is called on that listener.
                synchronized(componentHolder) {
                    componentHolder.listener = holder.get() as ComponentListener?
                    componentHolder.deviceVersion()
                    componentHolder.listener.attach(componentHolder.source)
                }
            }
        }
    }

    /**
     * Both branches return a string that labels the completer's future. The work itself is started
     * here and finishes later.
     */
    override fun attachCompleter(p0: Completer<Any?>): Any? = when (kind) {
        13 -> {
            val holder = target as VideoCaptureHolder
            val hash = p0.hashCode()
            (holder.sessionBuilder.tagBundle as MutableTags).tags["androidx.camera.video.VideoCapture.streamUpdate"] = hash
            // One flag is shared by the StreamUpdater and the cancellation task, so a cancellation
            // seen by one is visible to the other.
            val cancelled = AtomicBoolean(false)
            val updater = StreamUpdater(cancelled, p0, holder)
            // If the future is cancelled, the cancellation task runs on the default executor and
            // is given the holder, the updater and the flag.
            p0.addCancellationListener(TaskRunnable(cancelled, holder, updater, 16), ExecutorUtil.defaultExecutor())
            // The updater is registered as a session callback only after the cancellation hook is
            // in place.
            holder.sessionBuilder.addCallback(updater)
            // For example, a completer whose hash is 255 gives
            // "androidx.camera.video.VideoCapture.streamUpdate[0xff]".
            String.format("%s[0x%x]", "androidx.camera.video.VideoCapture.streamUpdate", p0.hashCode())
        }
        else -> {
            val audioSource = target as AudioSourceHolder
            // Release runs on the audio source's own executor with the completer. This method
            // returns its label at once, without waiting for the release.
            audioSource.executor.execute(ReleaseTask(3, audioSource, p0))
            "AudioSource-release"
        }
    }

    override fun createComponent(container: ComponentContainer): Any? {
        // The factory held as target is also the key used to look up the executor in the
        // container.
        val factory = target as ComponentFactory
        return StatusCodeRegistry(
            container[Context::class.java] as Context?,
            (container[AppInfo::class.java] as AppInfo).key(),
            container.setOf(ComponentFactory.dependencyOf(StatusCodeCompanion::class.java)),
            container.providerOf(Publisher::class.java),
            container.instanceOf(factory) as Executor?
        )
    }

    // Backfills index entries one collection group at a time until the document budget is used up.
    @Suppress("UNCHECKED_CAST")
    override fun get(): Any? {
        // The budget is maxDocuments, and `remaining` counts it down as each group is processed.
        val backfiller = target as BackfillerHolder
        val indexSource = backfiller.indexSource
        val registry = indexSource.persistence.indexRegistry
        val set = HashSet<String>()
        val limit = backfiller.maxDocuments
        var remaining = limit
        // Each pass handles the group at the head of the index queue. The loop stops when the
        // budget is spent, when the queue is empty, or when the head group was already handled in
        // this call; the set of handled groups keeps that last case from looping forever.
        while (true) {
            if (remaining > 0) {
                Preconditions.check(registry.started, "IndexManager not started")
                // The queue head is only peeked, never removed, so the next pass sees whatever the
                // index updates below leave at the head.
                val next = registry.nextIndexQueue.peek() as DatabaseIdEntry?
                val group = next?.collectionGroup
                if (group != null && !set.contains(group)) {
                    Logger.log(1, "IndexBackfiller", "Processing collection: %s", group)
                    val indexes = indexSource.persistence.indexRegistry
                    val localDocuments = backfiller.documentSource.store.localDocuments
                    val local = indexes.getIndexes(group)
                    Preconditions.check(!local.isEmpty(), "minOffset was called for collection without indexes")
                    Preconditions.check(!local.isEmpty(), "Found empty index group when looking for least recent index offset.")
                    // Takes readTime and documentKey from the smallest offset by compareTo, and
                    // the largest batch id from across all the group's indexes. For example, if
                    // the smallest offset has batch 3 and another index has batch 7, the starting
                    // offset carries batch 7.
                    var itr: Iterator<*> = local.iterator()
                    var least = (itr.next() as DatabaseIdEntry).state.offset
                    var maxBatchId = least.largestBatchId
                    while (itr.hasNext()) {
                        val candidate = (itr.next() as DatabaseIdEntry).state.offset
                        if (candidate.compareTo(least) < 0) least = candidate
                        maxBatchId = Math.max(candidate.largestBatchId, maxBatchId)
                    }
                    var offset = IndexOffset(least.readTime, least.documentKey, maxBatchId)

                    val documentCache = localDocuments.primary as DocumentCache
                    val store = documentCache.indexes as IndexRegistry
                    Preconditions.check(store.started, "IndexManager not started")
                    val parents = ArrayList<Any?>()
                    // Collects every parent path stored for this collection group.
                    val statement =
                        store.db.query("SELECT parent FROM collection_parents WHERE collection_id = ?")
                    statement.bind(group)
                    val cursor = statement.cursor()
                    // If reading fails, the cursor is closed and any error from closing is
                    // attached to the original error, which is then rethrown. On success the
                    // cursor is closed after the loop.
                    try {
                        while (cursor.moveToNext()) {
                            parents.add(ResourcePath.decode(cursor.getString(0)))
                        }
                    } catch (error: Throwable) {
                        try {
                            cursor.close()
                        } catch (closeError: Throwable) {
                            error.addSuppressed(closeError)
                        }
                        throw error
                    }
                    cursor.close()

                    val paths = ArrayList<Any?>(parents.size)
                    itr = parents.iterator()
                    while (itr.hasNext()) {
                        // Appending the group to each parent gives the full collection paths to
                        // read.
                        paths.add((itr.next() as ItemSource).append(group) as ItemSource)
                    }
                    val map: MutableMap<Any?, Any?> =
                        if (paths.isEmpty()) Collections.EMPTY_MAP as MutableMap<Any?, Any?>
                        else if (paths.size * 9 < 900) {
                            documentCache.getAll(paths, offset, remaining, null, null, null) as MutableMap<Any?, Any?>
                        } else {
                            // Larger sets are read in slices of 100; for example, 250 paths give
                            // slices [0,100), [100,200) and [200,250). Each slice can return up to
                            // `remaining` documents, so the merged map can exceed the budget.
                            var merged = HashMap<Any?, Any?>()
                            var end: Int
                            var start = 0
                            while (start < paths.size) {
                                val size = paths.size
                                end = start + 100
                                merged.putAll(
                                    documentCache.getAll(
                                        paths.subList(
                                            start,
                                            Math.min(
                                                size,
                                                end
                                            )
                                        ), offset, remaining, null, null, null
                                    ) as Map<Any?, Any?>
                                )
                                start = end
                            }
                            val comparator = IndexOffset.comparator
                            val fallback = Defaults.fallback
                            // Over budget, the entries are sorted with the offset comparator and
                            // only the first `remaining` are kept.
                            if (merged.size > remaining) {
                                val entries = ArrayList<Any?>(merged.entries)
                                Collections.sort(entries, ComparatorAdapter(comparator, 4))
                                merged = HashMap<Any?, Any?>()
                                var index = 0
                                while (index < remaining) {
                                    merged[(entries[index] as Map.Entry<*, *>).key] =
                                        (entries[index] as Map.Entry<*, *>).value
                                    index++
                                }
                            }
                            merged
                        }

                    // Overlays are read only while some budget is left after the documents above.
                    val room = remaining - map.size
                    val largestBatchId = offset.largestBatchId
                    val overlays: MutableMap<Any?, Any?>
                    if (room > 0) {
                        val args = arrayOfNulls<Any>(4)
                        val overlayCache = localDocuments.secondary as QueryHelper
                        val count = remaining - map.size
                        val result = HashMap<Any?, Any?>()
                        val lastPath = arrayOfNulls<String>(1)
                        val lastDocumentId = arrayOfNulls<String>(1)
                        val lastBatchId = IntArray(1)
                        val queue = TaskQueue()
                        val db = overlayCache.primary as LocalDb
                        // Selects this user's overlays for the group that are newer than the
                        // starting batch id, in batch, path and document order, capped at the
                        // remaining count.
                        val query = db.query("SELECT overlay_mutation, largest_batch_id, collection_path, document_id  FROM document_overlays WHERE uid = ? AND collection_group = ? AND largest_batch_id > ? ORDER BY largest_batch_id, collection_path, document_id LIMIT ?")
                        args[0] = overlayCache.secondary as String
                        args[1] = group
                        args[2] = largestBatchId
                        args[3] = count
                        query.bind(*args)
                        // The processor fills the result map and records the batch id, path and
                        // document id of the last row in the one-element arrays.
                        val processor = OverlayRowProcessor(overlayCache, lastBatchId, lastPath, lastDocumentId, queue, result)
                        overlays = result
                        query.forEach(processor)
                        // When any row was read, the follow-up query fetches the rest of that last
                        // batch, meaning the rows after the recorded path and document id. This
                        // keeps the LIMIT from cutting a batch in half.
                        if (lastPath[0] != null) {
                            val followUp = db.query("SELECT overlay_mutation, largest_batch_id FROM document_overlays WHERE uid = ? AND collection_group = ? AND (collection_path > ? OR (collection_path = ? AND document_id > ?)) AND largest_batch_id = ?")
                            val followUpArgs = arrayOfNulls<Any>(6)
                            val uid = overlayCache.secondary as String
                            val path = lastPath[0]
                            val documentId = lastDocumentId[0]
                            val batchId: Int = lastBatchId[0]
                            followUpArgs[0] = uid
                            followUpArgs[1] = group
                            followUpArgs[2] = path
                            followUpArgs[3] = path
                            followUpArgs[4] = documentId
                            followUpArgs[5] = batchId
                            followUp.bind(*followUpArgs)
                            val followUpCursor = followUp.cursor()
                            try {
                                while (followUpCursor.moveToNext()) {
                                    overlayCache.readOverlay(queue, overlays, followUpCursor)
                                }
                            } catch (error: Throwable) {
                                try {
                                    followUpCursor.close()
                                } catch (closeError: Throwable) {
                                    error.addSuppressed(closeError)
                                }
                                throw error
                            }
                            followUpCursor.close()
                            // Drains the queue that the processor and readOverlay were given,
                            // after all rows are read.
                            queue.drain()
                        }
                    } else {
                        overlays = HashMap()
                    }

                    // Stays -1 when there are no overlays.
                    var maxOverlayBatch = -1
                    for (change in overlays.values as Collection<ChangeSet>) {
                        // Each overlaid document that wasn't read above gets a base. An
                        // ObjectChange uses the cached document, and other mutations use an empty
                        // document with that key.
                        if (!map.containsKey(change.documentsLockup.key)) {
                            val mutation = change.documentsLockup
                            val key = mutation.key
                            map[key] =
                                if (mutation is ObjectChange) (localDocuments.primary as DocumentCache).get(key) else MutableDoc.empty(
                                    key
                                )
                        }
                        maxOverlayBatch = Math.max(maxOverlayBatch, change.largestBatchId)
                    }
                    localDocuments.populateOverlays(overlays, map.keys)
                    // Views are computed from the base documents and their overlays, and the
                    // result carries the highest overlay batch seen.
                    val batch = BatchResult.of(maxOverlayBatch, localDocuments.computeViews(map, overlays, Collections.EMPTY_SET))

                    val documents = batch.documentsLockup
                    indexes.updateEntries(documents)
                    val documentItr = documents.iterator()
                    // Moves the offset forward to the largest (version, key) among the processed
                    // documents, using batch -1 for each candidate. If no document is greater, the
                    // starting offset is kept.
                    while (documentItr.hasNext()) {
                        val value = (documentItr.next() as Map.Entry<*, *>).value as MutableDoc
                        val initial = IndexOffset.initial
                        val version = value.version
                        val key = value.key
                        val candidate = IndexOffset(version, key, -1)
                        if (candidate.compareTo(offset) > 0) {
                            offset = candidate
                        }
                    }
                    // The batch id saved is the larger of the batch result's query value and the
                    // starting batch id. For example, 12 against 7 saves 12.
                    val updated = IndexOffset(
                        offset.readTime,
                        offset.documentKey,
                        Math.max(batch.query, largestBatchId)
                    )

                    Logger.log(1, "IndexBackfiller", "Updating offset: %s", updated)
                    Preconditions.check(indexes.started, "IndexManager not started")
                    // The sequence number is raised once per group, and all of the group's indexes
                    // share the new value.
                    indexes.sequenceNumber += 1L
                    itr = indexes.getIndexes(group).iterator()
                    while (itr.hasNext()) {
                        val index = itr.next() as DatabaseIdEntry
                        val newIndex = DatabaseIdEntry(
                            index.indexId, index.collectionGroup, index.segments, SequenceNumber(
                                indexes.sequenceNumber, updated
                            )
                        )
                        val db = indexes.db
                        val readTime = updated.readTime
                        // The new state row replaces any existing row for this index and user.
                        // After that, the in-memory index is swapped for one carrying the same
                        // state.
                        db.execute(
                            "REPLACE INTO index_state (index_id, uid,  sequence_number, read_time_seconds, read_time_nanos, document_key, largest_batch_id) VALUES(?, ?, ?, ?, ?, ?, ?)",
                            index.indexId,
                            indexes.uid,
                            indexes.sequenceNumber,
                            readTime.timestamp.seconds,
                            readTime.timestamp.nanos,
                            ResourcePath.encode(updated.documentKey.path),
                            updated.largestBatchId
                        )
                        indexes.updateIndex(newIndex)
                    }
                    // The budget shrinks by the number of documents processed, and the group is
                    // marked so that a later pass does not take it again.
                    remaining -= documents.size()
                    set.add(group)
                    continue
                }
            }
            // Returns the number of documents processed. For example, a budget of 50 spent as 30
            // and then 20 returns 50.
            return limit - remaining
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun invoke(p0: Any) {
        // Kinds 22 to 25 and the default each deliver the stored value to the player listener
        // through one callback.
        when (kind) {
            22 -> {
                val cues = target as CueGroup
                (p0 as Player.Listener).onCues(cues)
            }
            23 -> {
                val change = target as MetadataChange
                (p0 as Player.Listener).onMediaMetadataChanged(change.state.metadata)
            }
            24 -> {
                val metadata = target as Metadata
                (p0 as Player.Listener).onMetadata(metadata)
            }
            25 -> {
                val cueList = target as List<Nothing>
                (p0 as Player.Listener).onCues(cueList)
            }
            else -> {
                val size = target as VideoSize
                (p0 as Player.Listener).onVideoSizeChanged(size)
            }
        }
    }

    override fun onCheckedChange(p0: Boolean) {
        (target as PanModeListener).onPanModeChanged(p0)
    }

    override fun onMethodCall(p0: MethodCall, p1: MethodChannel.Result) {
        val handlers = target as SensorHandlers
        var handler: SensorStreamHandler? = null
        val method = p0.method
        if (method != null) {
            // Each recognised method name selects one sensor's handler. Any other name, or no
            // name, leaves the handler null and the reply is notImplemented.
            when (method) {
                "setAccelerationSamplingPeriod" -> handler = handlers.accelerometerStreamHandler
                "setMagnetometerSamplingPeriod" -> handler = handlers.magnetometerStreamHandler
                "setUserAccelerometerSamplingPeriod" -> handler = handlers.userAccelStreamHandler
                "setGyroscopeSamplingPeriod" -> handler = handlers.gyroscopeStreamHandler
                "setBarometerSamplingPeriod" -> handler = handlers.barometerStreamHandler
            }
        }
        if (handler != null) {
            // The argument must be an Int, or the cast throws.
            handler.samplingPeriod = p0.arguments as Int
            val sensorManager = handler.sensorManager
            val listener = handler.listener
            // A handler with an active listener is re-registered so the new period takes effect.
            // Without a listener, the period is only stored on the handler.
            if (listener != null) {
                sensorManager.unregisterListener(listener)
                sensorManager.registerListener(handler.listener, handler.sensor, handler.samplingPeriod)
            }
        }
        if (handler != null) p1.success(null) else p1.notImplemented()
    }

    override fun onSuccess(p0: Any?) {
        // Passes the TaskFunction held as target, together with the success value, to the static
        // recognizer helper.
        TextRecognizer.c(target as TaskFunction, p0)
    }
}
