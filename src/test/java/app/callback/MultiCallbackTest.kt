/*
 * Checks MultiCallback, whose first constructor argument selects one of many behaviours:
 * forwarding media3 analytics events, tracking frame times, choosing and uploading stored events,
 * running LRU garbage collection over a SQLite target cache, applying acknowledged mutation
 * batches, turning Pigeon replies into results, and completing camera, surface, car-host, Tasks
 * and Sentry calls. Most tests build real in-memory SQLite tables or Robolectric loopers, drive
 * one callback and then read the stored rows or recorded calls back. Proxies and small anonymous
 * objects record what each callback forwards, so the expectations can check both the order of
 * calls and the exact identity of the values passed.
 */
package app.callback

import analytics.Collector
import analytics.PlaybackListener
import android.content.Intent
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.os.Handler
import android.os.Looper
import android.util.Size
import android.util.SparseArray
import androidx.car.app.IStartCarApp
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.DeviceInfo
import androidx.media3.common.Metadata
import androidx.media3.common.PlaybackParameters
import androidx.media3.common.Player
import androidx.media3.common.Timeline
import androidx.media3.common.TrackSelectionParameters
import androidx.media3.common.Tracks
import androidx.media3.common.VideoSize
import androidx.media3.common.text.CueGroup
import androidx.media3.common.util.Clock
import androidx.media3.common.util.ListenerSet
import androidx.media3.exoplayer.analytics.AnalyticsListener
import app.dispatch3.DispatchRunnable
import app.runner.InputSurfaceRequest
import batches.BatchResult
import app.download.model.DownloadException
import camera.CameraInitializer
import camera.SurfaceInfo
import com.google.android.gms.tasks.Tasks
import com.google.common.util.concurrent.MoreExecutors
import com.google.protobuf.ByteString
import com.google.protobuf.CodedOutputStream
import com.google.protobuf.Timestamp
import continuations.Request
import continuations.ResultProcessor
import continuations.Settings
import drm.KeyLoadInfo
import encoding.PathCodec
import eventstore.EventStore
import eventstore.StoredEvent
import firestore.core.SnapshotVersion
import frames.FrameInfo
import frames.FrameTracker
import frames.NormalizedFrame
import gl.InputFormat
import holders.PipelineHolder
import imagecapture.CaptureItem
import imagecapture.CaptureSession
import io.sentry.NoOpTransaction
import io.sentry.Scope
import io.sentry.SentryOptions
import io.sentry.android.core.internal.gestures.SentryGestureListener
import java.util.concurrent.atomic.AtomicReference
import local.GcContext
import local.LocalDb
import local.LocalStore
import local.StorageOwner
import model.DocumentKey
import firestore.core.ItemSource
import model.MutableDoc
import modules.ModuleHolder
import mutation.Mutation
import mutation.MutationBatch
import mutation.MutationResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pipelines.CapturePipeline
import priority.Priority
import processing.InitConfig
import processing.StreamRenderer
import sorted.KeyedMap
import transport.EventContext
import upload.Uploader
import java.io.ByteArrayOutputStream
import java.io.File
import java.lang.reflect.Proxy
import java.util.concurrent.atomic.AtomicLong

@RunWith(RobolectricTestRunner::class)
class MultiCallbackTest {
    /**
     * One shared EventTime with all-zero fields and empty timelines; later checks compare it by
     * identity, so every forwarded event must carry this same object.
     */
    private val time = AnalyticsListener.EventTime(0, Timeline.EMPTY, 0, null, 0, Timeline.EMPTY, 0, null, 0, 0)

    /**
     * Runs sql and collects column 0 of every row as a long, in cursor order; an empty result
     * gives an empty list.
     */
    private fun SQLiteDatabase.longs(sql: String) = rawQuery(sql, null).use { c -> List(c.count) { c.moveToNext(); c.getLong(0) } }

    /**
     * A snapshot version at whole seconds, with zero nanos, so versions compare by their seconds
     * alone.
     */
    private fun version(seconds: Long) = SnapshotVersion(Timestamp.newBuilder().setSeconds(seconds).build())

    @Test
    fun analyticsEventsReachTheListenerAndEachIterationEndsWithOnEvents() {
        val calls = ArrayList<String>()
        var lastArgs: Array<Any?> = emptyArray()
        // Records each listener call as its method name plus the simple name of its last parameter
        // type, so overloads such as onCues(List) and onCues(CueGroup) stay apart; equals uses
        // identity so a ListenerSet can find this proxy, and lastArgs keeps the arguments of the
        // latest call.
        val listener = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(PlaybackListener::class.java)) { proxy, m, a ->
            when (m.name) {
                "equals" -> proxy === a!![0]
                "hashCode" -> 0
                "toString" -> "listener"
                else -> { calls += m.name + "/" + m.parameterTypes.last().simpleName; lastArgs = a; null }
            }
        } as PlaybackListener
        // Eleven kinds are listed here but thirteen calls are expected below: kind 25 makes both
        // VideoSize and float onVideoSizeChanged calls, and kind 27 makes one onDrmKeysLoaded call
        // with only the time and another with the KeyLoadInfo.
        val cases = listOf(
            18 to AudioAttributes.DEFAULT, 19 to Metadata(listOf()), 20 to PlaybackParameters.DEFAULT,
            21 to arrayListOf<Any>(), 22 to DeviceInfo.UNKNOWN, 23 to Tracks.EMPTY, 24 to CueGroup.EMPTY_TIME_ZERO,
            25 to VideoSize(640, 480, 2f), 26 to TrackSelectionParameters.DEFAULT, 27 to KeyLoadInfo(4), 0 to Player.Commands.EMPTY,
        )
        // Each callback is invoked straight on the proxy, outside any ListenerSet, so the calls
        // are recorded in loop order.
        for ((kind, value) in cases) MultiCallback(kind, time, value).invoke(listener)
        assertEquals(
            listOf(
                "onAudioAttributesChanged/AudioAttributes", "onMetadata/Metadata", "onPlaybackParametersChanged/PlaybackParameters",
                "onCues/List", "onDeviceInfoChanged/DeviceInfo", "onTracksChanged/Tracks", "onCues/CueGroup",
                "onVideoSizeChanged/VideoSize", "onVideoSizeChanged/float", "onTrackSelectionParametersChanged/TrackSelectionParameters",
                "onDrmKeysLoaded/EventTime", "onDrmKeysLoaded/KeyLoadInfo", "onAvailableCommandsChanged/Commands",
            ),
            calls,
        )

        // Through media3's listener set: the event, then onEvents with its flag and time.
        val player = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(Player::class.java)) { _, _, _ -> null } as Player
        // Flag 7 is given an event time in the collector so the Events built for onEvents can look
        // it up.
        val collector = Collector().apply { eventTimes.put(7, time) }
        // Kind 0 with the collector and the player serves as the set's iteration-finished
        // callback, the one that produces onEvents.
        val set = ListenerSet<Any>(Looper.getMainLooper(), Clock.DEFAULT, MultiCallback(0, collector, player))
        set.add(listener)
        calls.clear()
        // A kind-19 event is queued under flag 7, so the iteration that follows has exactly that
        // one flag.
        set.queueEvent(7, MultiCallback(19, time, Metadata(listOf())))
        set.flushEvents()
        // Idling the main looper lets any work the ListenerSet posted run before the recorded
        // calls are checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("onMetadata/Metadata", "onEvents/Events"), calls)
        // onEvents receives the player given to the iteration-finished callback, not a new one.
        assertSame(player, lastArgs[0])
        val events = lastArgs[1] as AnalyticsListener.Events
        // The Events hold only flag 7, and its time is the same object stored in the collector.
        assertTrue(events.contains(7) && events.size() == 1)
        assertSame(time, events.getEventTime(7))
    }

    @Test
    fun frameTrackerRecordsEveryFrameKeepsTheLatestTimeAndSubmitsFramesPastUpstream() {
        val kept = ArrayList<NormalizedFrame>()
        // Frames the tracker passes on are collected in kept; here the upstream duration is 1000.
        val tracker = FrameTracker(1000) { kept += it }
        val latest = AtomicLong(C.TIME_UNSET)
        val callback = MultiCallback(0, tracker, latest)
        // A frame whose time is C.TIME_UNSET is recorded but leaves latest unchanged.
        callback.accept(FrameInfo("a", 9, 3, C.TIME_UNSET))
        assertEquals(C.TIME_UNSET, latest.get())
        callback.accept(FrameInfo("b", 9, 3, 1500))
        callback.accept(FrameInfo("c", 9, 3, 500))
        // latest keeps the largest time seen, 1500, not the last one, 500.
        assertEquals(1500, latest.get())
        assertEquals(listOf("a", "b", "c"), tracker.entries.map { it.key })
        // Every frame is entered in the tracker, but only b, whose 1500 is past the upstream 1000,
        // is passed on; c at 500 is not.
        assertEquals(listOf("b"), kept.map { it.key })
        // An unknown upstream duration keeps every frame.
        MultiCallback(0, FrameTracker(C.TIME_UNSET) { kept += it }, latest).accept(FrameInfo("d", 0, 0, 10))
        assertEquals("d", kept.last().key)
    }

    @Test
    fun eventBatchIsToppedUpFromOtherPrioritiesWithItsMetadata() {
        val db = SQLiteDatabase.create(null)
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, backend_name TEXT, priority INTEGER, payload TEXT)")
        db.execSQL("CREATE TABLE event_metadata (event_id INTEGER, name TEXT, value TEXT)")
        // Events 1 and 2 have priority 0, events 3 and 4 have priority 1, event 5 has priority 2,
        // and all of them use backend cct.
        for ((id, priority) in listOf(1 to 0, 2 to 0, 3 to 1, 4 to 1, 5 to 2)) db.execSQL("INSERT INTO events VALUES (?, 'cct', ?, ?)", arrayOf(id, priority, "e$id"))
        // This row has the same priority but a different backend, and it never shows up in the
        // batch.
        db.execSQL("INSERT INTO events VALUES (6, 'other', 1, 'e6')")
        db.execSQL("INSERT INTO event_metadata VALUES (3, 'a', '1'), (3, 'b', '2'), (1, 'c', '3')")
        @Suppress("UNCHECKED_CAST")
        val batch = MultiCallback(7, EventStore(db, EventStore.Config(3)), EventContext("cct", Priority.VERY_LOW)).compute(db) as List<StoredEvent>
        // With a limit of 3, the events matching the context's priority, 3 and 4, come first, and
        // event 1 fills the last place ahead of 2 and 5.
        assertEquals(listOf(3L, 4L, 1L), batch.map { it.id })
        assertEquals(listOf(Priority.VERY_LOW, Priority.VERY_LOW, Priority.DEFAULT), batch.map { it.context.priority })
        // Each event carries only its own metadata rows, with an empty map when it has none, as
        // for event 4.
        assertEquals(listOf(mapOf("a" to "1", "b" to "2"), mapOf(), mapOf("c" to "3")), batch.map { it.payload.metadata })
    }

    @Test
    fun uploaderDeletesSentEventsAndAddsUpDroppedOnes() {
        val db = SQLiteDatabase.create(null)
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY)")
        db.execSQL("INSERT INTO events VALUES (1), (2), (3)")
        db.execSQL("CREATE TABLE log_event_dropped (log_source TEXT, reason INTEGER, events_dropped_count INTEGER)")
        val store = EventStore(db, EventStore.Config(10))
        val uploader = Uploader(store, store)
        // Kind 5 deletes exactly the listed ids, and an empty list deletes nothing, so only row 2
        // remains.
        MultiCallback(5, uploader, listOf(1L, 3L)).execute()
        MultiCallback(5, uploader, listOf<Long>()).execute()
        assertEquals(listOf(2L), db.longs("SELECT _id FROM events"))
        val drops = hashMapOf("maps" to 2)
        // The same drop map is sent twice with kind 6.
        repeat(2) { MultiCallback(6, uploader, drops).execute() }
        // There is only one row for maps: its reason column reads 5 and its count adds up both
        // runs, 2 + 2 = 4.
        assertEquals(listOf(5L, 4L), db.longs("SELECT reason FROM log_event_dropped UNION ALL SELECT events_dropped_count FROM log_event_dropped WHERE log_source = 'maps'"))
    }

    @Test
    fun lruCollectionSkipsSmallCachesThenRemovesTheOldestInactiveTargetsAndOrphans() {
        val file = File.createTempFile("lru", ".db").apply { deleteOnExit() }
        val sqlite = SQLiteDatabase.openOrCreateDatabase(file, null)
        // These are the four tables the collection reads and writes, created with untyped columns.
        for (sql in listOf("targets (target_id, last_listen_sequence_number, target_proto)", "target_documents (target_id, path, sequence_number)", "target_globals (target_count)", "remote_documents (path)")) sqlite.execSQL("CREATE TABLE $sql")
        // The stored target count starts at 3, matching the three target rows below.
        sqlite.execSQL("INSERT INTO target_globals VALUES (3)")
        for ((id, sequence) in listOf(1 to 1L, 2 to 1L, 3 to 40L)) {
            val proto = ByteArrayOutputStream()
            // The target proto carries the id in field 1 and the sequence number in field 4, and
            // the collection has to parse these to read each target.
            CodedOutputStream.newInstance(proto).apply { writeInt32(1, id); writeInt64(4, sequence); flush() }
            sqlite.execSQL("INSERT INTO targets VALUES (?, ?, ?)", arrayOf(id, sequence, proto.toByteArray()))
        }
        fun path(i: Int) = PathCodec.encode(ItemSource(listOf("docs", "d$i")))
        // Target 1 holds document d0 at sequence 1.
        sqlite.execSQL("INSERT INTO target_documents VALUES (1, ?, 1)", arrayOf(path(0)))
        for (i in 1..17) {
            // Documents d1 to d17 sit under target 0 with sequence numbers 1 to 17, and each also
            // has a remote document row.
            sqlite.execSQL("INSERT INTO target_documents VALUES (0, ?, ?)", arrayOf(path(i), i))
            sqlite.execSQL("INSERT INTO remote_documents VALUES (?)", arrayOf(path(i)))
        }
        // Target 2 is marked active, so it must survive even though its sequence number, 1, is
        // among the lowest.
        val collector = LocalStore(activeTargetIds = SparseArray<Any>().apply { put(2, "listening") })
        val gc = GcContext(StorageOwner(LocalDb(sqlite)))
        MultiCallback(13, collector, gc).get()
        // While the database is small, nothing is collected.
        assertEquals(listOf(1L, 2L, 3L), sqlite.longs("SELECT target_id FROM targets"))

        // Past 100 MiB, 10% of 3 targets and 17 orphans: the 2 lowest sequence numbers, so all up to 1.
        sqlite.execSQL("CREATE TABLE pad (b BLOB)")
        // The padding blob pushes the database file past the size at which collection starts.
        sqlite.execSQL("INSERT INTO pad VALUES (zeroblob(104857600))")
        MultiCallback(13, collector, gc).get()
        // Target 1 is removed, and target 2, tied at sequence 1, stays because it is active.
        assertEquals(listOf(2L, 3L), sqlite.longs("SELECT target_id FROM targets"))
        // The stored target count drops from 3 to 2 along with the removed row.
        assertEquals(listOf(2L), sqlite.longs("SELECT target_count FROM target_globals"))
        // Both rows at sequence 1 are gone, target 1's d0 and the orphan d1, leaving 2 to 17.
        assertEquals((2L..17L).toList(), sqlite.longs("SELECT sequence_number FROM target_documents ORDER BY 1"))
        // Removing orphan d1 also deletes its remote document row, so 17 rows become 16.
        assertEquals(16L, DatabaseUtils.queryNumEntries(sqlite, "remote_documents"))

        // One target row that does not parse ends the whole run.
        sqlite.execSQL("INSERT INTO targets VALUES (9, 50, x'00')")
        // The bad row surfaces as an AssertionError from get rather than being skipped.
        assertThrows(AssertionError::class.java) { MultiCallback(13, collector, gc).get() }
        sqlite.close()
    }

    @Test
    fun acknowledgedBatchAppliesNewerResultsOnlyAndReleasesTheBatch() {
        fun key(id: String) = DocumentKey(ItemSource(listOf("docs", id)))
        val (a, b, c) = listOf(key("a"), key("b"), key("c"))
        val collector = LocalStore()
        val cache = collector.documentCache
        // Document a is cached at version 1 and document c at version 9, while b is not cached at
        // all.
        cache.add(MutableDoc(a, version(1), mapOf("n" to 1)), version(1))
        cache.add(MutableDoc(c, version(9), mapOf("n" to 9)), version(9))
        // Batch 7 sets a, deletes b and sets c, in that order.
        val batch = MutationBatch(7, listOf(Mutation(a, mapOf("n" to 2)), Mutation(b, null), Mutation(c, mapOf("n" to 3))))
        collector.mutationQueue.add(batch)
        // Overlay keys are registered for batch 7 so that acknowledging it can clear them.
        collector.batchTracker.overlays[7] = batch.keys().toMutableSet()
        val results = arrayListOf(MutationResult(version(5), listOf("t")), MutationResult(version(5), listOf()), MutationResult(version(5), listOf()))
        val token = ByteString.copyFromUtf8("token")
        // Every write result is at version 5 and the commit is at version 6, which is older than
        // c's cached version 9.
        val result = BatchResult(batch, version(6), results, token, KeyedMap(mapOf(a to version(5), b to version(5), c to version(5))))

        @Suppress("UNCHECKED_CAST")
        val documents = MultiCallback(0, collector, result).get() as Map<DocumentKey, MutableDoc>
        // The stream token from the result is saved to the mutation queue.
        assertEquals(token, collector.mutationQueue.savedToken)
        // Both the batch and its overlays are released.
        assertTrue(collector.mutationQueue.batches.isEmpty() && collector.batchTracker.overlays.isEmpty())
        assertEquals(mapOf("n" to 2), cache.get(a).data)
        assertEquals(version(5), cache.get(a).version)
        // Document a takes its result version, 5, as its version and the commit version, 6, as its
        // read time.
        assertEquals(version(6), cache.readTimes[a])
        // The deleted b ends up cached as not existing.
        assertFalse(cache.get(b).exists())
        // Document c keeps n = 9 because its cached version 9 is newer than the result's 5.
        assertEquals(mapOf("n" to 9), cache.get(c).data)
        // The returned map holds every key in the batch, in batch order.
        assertEquals(listOf(a, b, c), documents.keys.toList())

        // Writes and results are paired by index: a count that differs fails.
        collector.mutationQueue.add(batch)
        // This result has one write result for three writes.
        val short = BatchResult(batch, version(6), arrayListOf(results[0]), token, KeyedMap(mapOf(a to version(8), b to version(8), c to version(10))))
        assertThrows(AssertionError::class.java) { MultiCallback(0, collector, short).get() }
    }

    @Test
    fun pigeonReplyTurnsTheReplyListIntoAResult() {
        val results = ArrayList<Result<Any?>>()
        val callback = { r: Result<Any?> -> results += r }
        // The replies are a three-element list, a two-element list, a list holding only null, and
        // a value that is not a list.
        for (reply in listOf(listOf("E1", "bad", "more"), listOf("E2", "short"), listOf<Any?>(null), "garbled")) {
            MultiCallback(8, callback, "ch").reply(reply)
        }
        val errors = results.map { it.exceptionOrNull() as DownloadException? }
        // The three list elements become the code, message and detail of a DownloadException.
        assertEquals(listOf("E1", "bad", "more"), errors[0]!!.let { listOf(it.code, it.message, it.detail) })
        // A two-element list leaves the detail null.
        assertEquals(listOf("E2", "short", null), errors[1]!!.let { listOf(it.code, it.message, it.detail) })
        // A single null element means success.
        assertEquals(Result.success(Unit), results[2])
        // A reply that is not a list gives the code channel-error.
        assertEquals("channel-error", errors[3]!!.code)
    }

    @Test
    fun cameraInitRunsOnTheCameraExecutorAndCompletesTheFuture() {
        val queued = ArrayList<Runnable>()
        // The initializer's executor only queues, so nothing runs until the test runs it.
        val initializer = CameraInitializer { queued += it }
        val future = CallbackToFutureAdapter.getFuture(MultiCallback(1, initializer, RuntimeEnvironment.getApplication()))
        // The future stays pending until the queued work runs.
        assertFalse(future.isDone)
        // Exactly one runnable was queued.
        queued.single().run()
        // Once it runs, the future completes with null.
        assertTrue(future.isDone && future.get() == null)
    }

    @Test
    fun snapshotYuvSwitchAndSurfaceCompleterReachTheProcessor() {
        val queued = ArrayList<Runnable>()
        val renderer = StreamRenderer().apply { init() }
        // The processor posts to the queued list and uses the main handler and the renderer set up
        // above.
        val processor = InitConfig(queued::add, Handler(Looper.getMainLooper()), renderer)
        val items = arrayListOf(CaptureItem(CaptureItem.Options(mapOf(CaptureItem.QUALITY_KEY to 80))))
        // Quality 80 in the capture item options has to reach the pending item.
        MultiCallback(0, CaptureSession(PipelineHolder(CapturePipeline(CapturePipeline.OutputNode(processor)))), items).apply(null)
        // Submitting only queues work; running the single queued runnable delivers the item to the
        // processor.
        queued.single().run()
        // The pending item carries jpegQuality 80 and rotation 0.
        assertEquals(listOf(80, 0), processor.pendingItems.single().let { listOf(it.jpegQuality, it.rotationDegrees) })
        // Without an output node, the returned future fails instead of completing.
        assertTrue(runCatching { MultiCallback(0, CaptureSession(PipelineHolder(CapturePipeline(null))), items).apply(null).get() }.isFailure)

        val hdr = InputSurfaceRequest(Size(4, 4), spec = InputSurfaceRequest.StreamSpec(true))
        // Kind 8 with a direct executor attaches the request to the renderer, so the info update
        // below applies at once.
        DispatchRunnable(8, InitConfig(MoreExecutors.directExecutor(), processor.handler, renderer), hdr).run()
        hdr.updateInfo(SurfaceInfo(true))
        // A request whose StreamSpec was built with true switches the renderer to YUV when its
        // info arrives.
        assertEquals(InputFormat.YUV, renderer.inputFormat)
        MultiCallback(9, processor, InputSurfaceRequest(Size(4, 4))).onInfo(SurfaceInfo(true))
        // A request built without a spec turns the renderer back to DEFAULT, even with the same
        // SurfaceInfo.
        assertEquals(InputFormat.DEFAULT, renderer.inputFormat)
        val completer = AtomicReference<CallbackToFutureAdapter.Completer<Any?>?>()
        val surface = CallbackToFutureAdapter.getFuture(MultiCallback(0, hdr, completer))
        // The callback stores its completer in the reference, and setting it completes the future.
        completer.get()!!.set("surface")
        assertEquals("surface", surface.get())
    }

    @Test
    fun hostCallsAndContinuationsHandOnTheirValues() {
        val started = ArrayList<Intent>()
        val host = object : IStartCarApp {
            override fun startCarApp(intent: Intent) { started += intent }
            override fun asBinder() = null
        }
        val intent = Intent("start")
        // call forwards the intent to the host and returns null.
        assertNull(MultiCallback(0, host, intent).call())
        assertEquals(listOf(intent), started)

        val request = object : Request {}
        val settings = object : Settings {}
        val processor = object : ResultProcessor {
            override fun process(request: Request, settings: Settings) = listOf(request, settings)
        }
        // then hands the request and the holder's settings to the processor taken from the task,
        // and returns a task holding what process returned.
        val task = MultiCallback(0, ModuleHolder(settings), request).then(Tasks.forResult(processor)) as com.google.android.gms.tasks.Task<*>
        assertEquals(listOf(request, settings), task.result)

        val scope = Scope(SentryOptions())
        // The scope ends up holding the gesture listener's active transaction.
        scope.withTransaction(MultiCallback(0, SentryGestureListener().apply { activeTransaction = NoOpTransaction.getInstance() }, scope))
        assertSame(NoOpTransaction.getInstance(), scope.transaction)
    }
}
