/*
 * Checks DispatchHandler and TaskFunction, whose constructor arguments choose what they forward:
 * task results to a Flutter MethodChannel reply, media3 player events, car and resolver callbacks,
 * Firebase component wiring, Sentry scope updates, result filtering, camera stream and audio
 * futures, index backfilling, and sensor sampling periods. Each test builds the handler around
 * small fakes, real in-memory SQLite or Robolectric services and checks what reaches the other
 * side. Reply records each of the three outcomes of a MethodChannel reply in one list, so a single
 * assertion fixes both the order and the kind of each answer.
 */
package app.core

import android.database.sqlite.SQLiteDatabase
import android.hardware.Sensor
import android.hardware.SensorManager
import androidx.media3.common.*
import androidx.media3.common.text.Cue
import androidx.media3.common.text.CueGroup
import androidx.media3.common.util.Clock
import androidx.media3.common.util.ListenerSet
import androidx.concurrent.futures.CallbackToFutureAdapter.getFuture
import com.google.android.gms.tasks.Tasks
import firestore.core.SnapshotVersion
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import local.*
import model.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import sensors.SensorStreamHandler

@RunWith(RobolectricTestRunner::class)
class DispatchHandlerTest {
    /**
     * success adds its value, error adds only its code, and notImplemented adds that same word,
     * all into one list in call order.
     */
    private class Reply(val calls: MutableList<Any?> = ArrayList()) : MethodChannel.Result {
        override fun success(result: Any?) { calls.add(result) }
        override fun error(code: String, message: String?, details: Any?) { calls.add(code) }
        override fun notImplemented() { calls.add("notImplemented") }
    }

    @Test
    fun textResultsReachDart() {
        val reply = Reply()
        val handler = DispatchHandler(TaskFunction(0, reply, com.google_mlkit_text_recognition.TextRecognizer()), 0)
        // The recognized text becomes a map with the full text and a list of block maps, each
        // carrying its own text.
        Tasks.forResult(config.InitConfig("a b", listOf("a"))).addOnSuccessListener(Runnable::run, handler)
        assertEquals(listOf(mapOf("text" to "a b", "blocks" to listOf(mapOf("text" to "a")))), reply.calls)

        val minus = TaskFunction(1, kotlin.jvm.internal.Ref.BooleanRef(), "x")
        // A fresh flag with "x" gives false the first time, and true for the repeated "x" and then
        // for "y"; the flag carries state from call to call.
        assertEquals(listOf(false, true, true), listOf("x", "x", "y").map { minus(it) })

        val main = android.os.Handler(android.os.Looper.getMainLooper())
        // status would fail the test if it ran.
        val status = operation.OperationStatus { fail() }
        main.post(status)
        // Idling would run the posted status and fail, so this call must take it off the main
        // handler before the looper idles.
        TaskFunction(2, scheduling.ScheduledHandler(main), status)(Error())
        shadowOf(main.looper).idle()
    }

    @Test
    fun playerEventsAndForwards() {
        val seen = ArrayList<Any?>()
        val listeners = ListenerSet<Any>(android.os.Looper.getMainLooper(), Clock.DEFAULT) { _, _ -> }
        listeners.add(object : Player.Listener {
            override fun onCues(cueGroup: CueGroup) { seen += "group" }
            @Deprecated("") override fun onCues(cues: List<Cue>) { seen.add(cues) }
            override fun onMediaMetadataChanged(mediaMetadata: MediaMetadata) { seen += mediaMetadata.title }
            override fun onMetadata(metadata: Metadata) { seen += metadata.length() }
            override fun onVideoSizeChanged(videoSize: VideoSize) { seen += videoSize.width }
        })
        val change = media.MetadataChange(media.MetadataChange.State(MediaMetadata.Builder().setTitle("t").build()))
        // Kinds 22 to 25 and 0 each send their payload to one listener method.
        for ((payload, kind) in listOf(CueGroup.EMPTY_TIME_ZERO to 22, change to 23, Metadata() to 24, listOf<Cue>() to 25, VideoSize(4, 3) to 0)) {
            listeners.sendEvent(-1, DispatchHandler(payload, kind))
        }
        // The CueGroup reaches only the CueGroup overload, and the later list of cues reaches only
        // the List overload.
        assertEquals(listOf("group", "t", 0, listOf<Cue>(), 4), seen)

        DispatchHandler(androidx.car.app.navigation.model.PanModeListener { seen += it }, 0).onCheckedChange(true)
        // The outer kind 2 runs the entry's value through the inner resolver, so 21 becomes 42.
        seen += (DispatchHandler(DispatchHandler(resolve.LongResolver { it!! * 2 }, 0), 2).transform(java.util.AbstractMap.SimpleEntry("k", 21L)) as Map.Entry<*, *>).value
        // The pan listener received true, followed by the doubled value.
        assertEquals(listOf(true, 42L), seen.drop(5))
        assertThrows(IllegalArgumentException::class.java) {
            // Kind 23 with a null first value and this callback is refused.
            DispatchHandler(app.evvanor.CodecDispatcher(23), 1).combine(null, app.keyformat.ReplyCallback("x", null, null, null))
        }
    }

    @Test
    fun firebaseAndSentry() {
        var attached: Any? = null
        // The listener made by the factory is given the holder's source, "src".
        DispatchHandler(registry.ComponentHolder("src"), 0).onUpdate { listeners.ComponentListener { attached = it } }
        assertEquals("src", attached)
        // With kind 8, a factory that does not return a listener fails with ClassCastException.
        assertThrows(ClassCastException::class.java) { DispatchHandler(registry.ComponentKey(), 8).onUpdate { "x" } }
        val key = components.ComponentFactory(null, java.util.concurrent.Executor::class.java)
        val executor = java.util.concurrent.Executor(Runnable::run)
        // The container supplies both the Executor and the AppInfo the registry is built from.
        val heartbeat = DispatchHandler(key, 0).createComponent(container.ComponentContainer(mapOf(key to executor,
            components.ComponentFactory.dependencyOf(appinfo.AppInfo::class.java) to appinfo.AppInfo("k")))) as heartbeat.StatusCodeRegistry
        // The registry takes its persistence key from the AppInfo and keeps the very same
        // executor.
        assertEquals(listOf("k", executor), listOf(heartbeat.persistenceKey, heartbeat.executor))

        val gestures = io.sentry.android.core.internal.gestures.SentryGestureListener()
        val scope = io.sentry.Scope(io.sentry.SentryOptions()).apply { transaction = io.sentry.NoOpTransaction.getInstance() }
        // With no active transaction on the listener, the scope keeps its transaction, which the
        // !! below relies on.
        DispatchHandler(gestures, 0).run(scope)
        gestures.activeTransaction = scope.transaction!!
        // Once the listener's active transaction is the scope's own, running again leaves the
        // scope with none.
        DispatchHandler(gestures, 0).run(scope)
        assertNull(scope.transaction)
    }

    @Test
    fun filterWithFlag0x400() {
        fun filter(flags: Int, value: Any?) = DispatchHandler(processing.ProcessorHolder(flags), 5)
            .transform(app.buffer.ResultHolder().also { it.value = value }) != null
        // Under flag 0x400 only an empty value is filtered out; "x" passes, and without the flag
        // even an empty value passes.
        assertEquals(listOf(false, true, true), listOf(filter(0x400, ""), filter(0x400, "x"), filter(0, "")))
    }

    @Test
    fun streamUpdateAndAudioRelease() {
        val tags = video.MutableTags()
        val holder = video.VideoCaptureHolder(video.VideoCaptureHolder.SessionBuilder(tags))
        // Getting the future registers a single stream updater on the session builder.
        val future = getFuture(DispatchHandler(streams.ControlParams(), holder))
        val updater = holder.sessionBuilder.callbacks.single() as streams.StreamUpdater
        // The streamUpdate tag holds the completer's hash code.
        assertEquals(updater.completer.hashCode(), tags.tags["androidx.camera.video.VideoCapture.streamUpdate"])
        updater.onCaptureCompleted(tags.tags)
        // A completed capture carrying those tags completes the future.
        assertTrue(future.isDone)

        val source = audio.AudioSourceHolder(Runnable::run)
        // With an executor that runs at once, the audio source is released and the future is done
        // straight away.
        assertTrue(getFuture(DispatchHandler(source, 0)).isDone && source.released)
    }

    @Test
    fun backfillWithinTheBudget() {
        val sql = SQLiteDatabase.create(null)
        sql.execSQL("CREATE TABLE collection_parents (collection_id, parent)")
        sql.execSQL("CREATE TABLE document_overlays (uid, collection_group, collection_path, document_id, largest_batch_id INTEGER, overlay_mutation)")
        sql.execSQL("CREATE TABLE index_state (index_id, uid, sequence_number, read_time_seconds, read_time_nanos, document_key, largest_batch_id)")
        sql.execSQL("INSERT INTO collection_parents VALUES ('c', '')")
        // Overlay d patches y onto the cached d, overlay e sets z alone, and f belongs to batch 9
        // and has no fields.
        for ((id, batch, fields) in listOf(Triple("d", 7, "\"patch\":true,\"fields\":{\"y\":1}"), Triple("e", 7, "\"fields\":{\"z\":2}"), Triple("f", 9, ""))) {
            sql.execSQL("INSERT INTO document_overlays VALUES ('u', 'c', 'c', ?, ?, ?)", arrayOf(id, batch, "{\"path\":\"c/$id\",$fields}".replace(",}", "}").toByteArray()))
        }
        fun key(id: String) = DocumentKey("c/$id")
        // Documents a, b and d get read times of 1, 2 and 3 seconds and hold x = 0, 1 and 2.
        val docs = listOf("a", "b", "d").mapIndexed { i, id -> key(id) to MutableDoc(key(id), SnapshotVersion(com.google.protobuf.Timestamp.newBuilder().setSeconds(i + 1L).build()), mapOf("x" to i)) }.toMap()
        val db = LocalDb(sql)
        val registry = IndexRegistry(db, "u", listOf(DatabaseIdEntry(1, "c", null, SequenceNumber(0, IndexOffset.initial))))
        val local = LocalDocuments(cache.DocumentCache(registry, docs), sqlite.QueryHelper(db, "u"))
        val backfiller = BackfillerHolder(BackfillerHolder.IndexSource(BackfillerHolder.Persistence(registry)),
            BackfillerHolder.DocumentSource(BackfillerHolder.Store(local)), 5)

        // With a budget of 5, get reports 4 documents handled.
        assertEquals(4, DispatchHandler(backfiller, 0).get())
        // The patch merges with d's cached x = 2, while e, which has no cached document, holds
        // only z.
        assertEquals(listOf(mapOf("x" to 2, "y" to 1), mapOf("z" to 2)), listOf("d", "e").map { registry.indexedDocuments[key(it)]!!.data })
        sql.rawQuery("SELECT sequence_number, read_time_seconds, document_key, largest_batch_id FROM index_state", null).use {
            // The index state records sequence 1, read time 3, key c/d and batch 7, taken from
            // document d, the latest one read.
            assertTrue(it.moveToNext() && listOf("1", "3", "c/d", "7") == (0..3).map(it::getString))
        }
    }

    @Test
    fun samplingPeriods() {
        val manager = RuntimeEnvironment.getApplication().getSystemService(SensorManager::class.java)!!
        val sensor = manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
        val active = SensorStreamHandler(manager, sensor)
        val listener = object : android.hardware.SensorEventListener {
            override fun onSensorChanged(event: android.hardware.SensorEvent?) {}
            override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}
        }
        active.listener = listener
        val idle = SensorStreamHandler(manager, sensor)
        val handler = DispatchHandler(sensors.SensorHandlers(active, null, null, idle, null), 0)
        val reply = Reply()
        // Accelerometer and gyroscope periods go to handlers that exist, while the magnetometer
        // slot is null and "x" is not a known method.
        for ((method, period) in listOf("setAccelerationSamplingPeriod" to 5000, "setGyroscopeSamplingPeriod" to 7000, "setMagnetometerSamplingPeriod" to 1, "x" to 1)) {
            handler.onMethodCall(MethodCall(method, period), reply)
        }
        // Both known handlers answer null, and the null slot and the unknown method both answer
        // notImplemented.
        assertEquals(listOf(null, null, "notImplemented", "notImplemented"), reply.calls)
        assertEquals(listOf(5000, 7000), listOf(active.samplingPeriod, idle.samplingPeriod))
        // After its period changes, the active handler's listener is still registered with the
        // sensor manager.
        assertTrue(shadowOf(manager).hasListener(listener))
    }
}
