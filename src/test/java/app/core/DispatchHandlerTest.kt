package app.core

import android.database.sqlite.SQLiteDatabase
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Handler
import android.os.Looper
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.media3.common.Player
import androidx.media3.common.VideoSize
import androidx.media3.common.text.CueGroup
import cache.DocumentCache
import com.google.android.gms.tasks.Tasks
import com.google.common.util.concurrent.MoreExecutors
import firestore.core.ItemSource
import firestore.core.SnapshotVersion
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import kotlin.jvm.internal.Ref
import local.BackfillerHolder
import local.IndexRegistry
import local.LocalDatabase
import local.LocalDocuments
import model.DatabaseIdEntry
import model.DocumentKey
import model.IndexOffset
import model.SequenceNumber
import model.SnapshotEntry
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import processing.ProcessorHolder
import r4.p_2
import sensors.SensorHandlers
import sensors.SensorStreamHandler
import sqlite.QueryHelper
import streams.ControlParams
import streams.StreamUpdater
import video.MutableTags
import video.VideoCaptureHolder

@RunWith(RobolectricTestRunner::class)
class DispatchHandlerTest {
    private class Reply : MethodChannel.Result {
        val calls = ArrayList<Any?>()
        override fun success(result: Any?) { calls.add(result) }
        override fun error(code: String, message: String?, details: Any?) { calls.add(code) }
        override fun notImplemented() { calls.add("notImplemented") }
    }

    @Test
    fun textResultsReachDartAndTaskFunctionKinds() {
        val reply = Reply()
        val handler = DispatchHandler(TaskFunction(0, reply, com.google_mlkit_text_recognition.TextRecognizer()), 0)
        Tasks.forResult(config.InitConfig("a b", listOf("a", "b"))).addOnSuccessListener(Runnable::run, handler)
        assertEquals(listOf(mapOf("text" to "a b", "blocks" to listOf(mapOf("text" to "a"), mapOf("text" to "b")))), reply.calls)

        val minus = TaskFunction(1, Ref.BooleanRef(), "x")
        assertEquals(listOf(false, true, true), listOf("x", "x", "y").map { minus(it) })

        val main = Handler(Looper.getMainLooper())
        var ran = false
        val timeout = operation.OperationStatus { ran = true }
        main.postDelayed(timeout, 100)
        TaskFunction(2, scheduling.ScheduledHandler(main), timeout)(RuntimeException())
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        assertFalse(ran)
    }

    @Test
    fun filtersResultsOnlyWithFlag0x400() {
        fun filter(flags: Int, value: Any?) =
            DispatchHandler(ProcessorHolder(flags), 5).transform(app.buffer.ResultHolder().also { it.value = value })
        assertNull(filter(0x400, ""))
        assertEquals(listOf("x"), listOf(filter(0x400, "x")).map { (it as app.buffer.ResultHolder).value })
        assertEquals("", (filter(0x401 and 0x1, "") as app.buffer.ResultHolder).value)
        assertNull(DispatchHandler(ProcessorHolder(0), 5).transform(null))
    }

    @Test
    fun streamUpdateTagsTheSessionAndCompletesOnItsCapture() {
        val tags = MutableTags()
        val holder = VideoCaptureHolder(VideoCaptureHolder.SessionBuilder(tags))
        val future = CallbackToFutureAdapter.getFuture(DispatchHandler(ControlParams(), holder))
        val updater = holder.sessionBuilder.callbacks.single() as StreamUpdater
        assertEquals(updater.completer.hashCode(), tags.tags["androidx.camera.video.VideoCapture.streamUpdate"])
        assertFalse(future.isDone)
        updater.onCaptureCompleted(tags.tags)
        assertTrue(future.isDone)

        val source = audio.AudioSourceHolder(MoreExecutors.directExecutor())
        assertTrue(CallbackToFutureAdapter.getFuture(DispatchHandler(source, 0)).isDone)
        assertTrue(source.released)
    }

    @Test
    fun backfillIndexesDocumentsAndOverlaysWithinTheBudget() {
        val sql = SQLiteDatabase.create(null)
        sql.execSQL("CREATE TABLE collection_parents (collection_id TEXT, parent TEXT)")
        sql.execSQL("CREATE TABLE document_overlays (uid TEXT, collection_group TEXT, collection_path TEXT, document_id TEXT, largest_batch_id INTEGER, overlay_mutation BLOB)")
        sql.execSQL("CREATE TABLE index_state (index_id INTEGER, uid TEXT, sequence_number INTEGER, read_time_seconds INTEGER, read_time_nanos INTEGER, document_key TEXT, largest_batch_id INTEGER, PRIMARY KEY (index_id, uid))")
        sql.execSQL("INSERT INTO collection_parents VALUES ('c', '')")
        for ((id, batch, json) in listOf(Triple("d", 7, """{"path":"c/d","patch":true,"fields":{"y":1}}"""),
                Triple("e", 7, """{"path":"c/e","fields":{"z":2}}"""), Triple("f", 9, """{"path":"c/f","fields":null}"""))) {
            sql.execSQL("INSERT INTO document_overlays VALUES ('u', 'c', 'c', ?, ?, ?)", arrayOf(id, batch, json.toByteArray()))
        }
        fun key(id: String) = DocumentKey(ItemSource(listOf("c", id)))
        val docs = listOf("a", "b", "d").mapIndexed { i, id -> key(id) to SnapshotEntry(key(id), SnapshotVersion(p_2(i + 1L, 0)), mapOf("x" to i)) }.toMap()
        val db = LocalDatabase(sql)
        val registry = IndexRegistry(db, "u", listOf(DatabaseIdEntry(1, "c", null, SequenceNumber(0, IndexOffset.initial))))
        val local = LocalDocuments(DocumentCache(registry, docs), QueryHelper(db, "u"))
        val backfiller = BackfillerHolder(BackfillerHolder.IndexSource(BackfillerHolder.Persistence(registry)),
            BackfillerHolder.DocumentSource(BackfillerHolder.Store(local)), 5)

        assertEquals(4, DispatchHandler(backfiller, 0).get())
        assertEquals(mapOf("x" to 2, "y" to 1), registry.indexedDocuments[key("d")]!!.data)
        assertEquals(mapOf("z" to 2), registry.indexedDocuments[key("e")]!!.data)
        sql.rawQuery("SELECT sequence_number, read_time_seconds, document_key, largest_batch_id FROM index_state", null).use {
            assertTrue(it.moveToNext())
            assertEquals(listOf("1", "3", "c/d", "7"), (0..3).map(it::getString))
        }
        assertEquals(1L, registry.getIndexes("c").single().state.sequenceNumber)
    }

    @Test
    fun playerEventsReachTheirListenerMethods() {
        val seen = ArrayList<Any?>()
        val listener = object : Player.Listener {
            override fun onCues(cueGroup: CueGroup) { seen.add(cueGroup) }
            override fun onVideoSizeChanged(videoSize: VideoSize) { seen.add(videoSize) }
        }
        DispatchHandler(CueGroup.EMPTY_TIME_ZERO, 22).invoke(listener)
        DispatchHandler(VideoSize.UNKNOWN, 26).invoke(listener)
        assertEquals(listOf(CueGroup.EMPTY_TIME_ZERO, VideoSize.UNKNOWN), seen)
    }

    @Test
    fun samplingPeriodsReregisterActiveListeners() {
        val manager = RuntimeEnvironment.getApplication().getSystemService(SensorManager::class.java)!!
        val sensor = manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
        val active = SensorStreamHandler(manager, sensor)
        val listener = object : SensorEventListener {
            override fun onSensorChanged(event: SensorEvent?) {}
            override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}
        }
        active.listener = listener
        manager.registerListener(listener, sensor, 1000)
        val idle = SensorStreamHandler(manager, sensor)
        val handler = DispatchHandler(SensorHandlers(active, null, null, idle, null), 0)
        val reply = Reply()
        handler.onMethodCall(MethodCall("setAccelerationSamplingPeriod", 5000), reply)
        handler.onMethodCall(MethodCall("setGyroscopeSamplingPeriod", 7000), reply)
        handler.onMethodCall(MethodCall("setMagnetometerSamplingPeriod", 1), reply)
        handler.onMethodCall(MethodCall("other", 1), reply)
        assertEquals(listOf(null, null, "notImplemented", "notImplemented"), reply.calls)
        assertEquals(listOf(5000, 7000), listOf(active.samplingPeriod, idle.samplingPeriod))
        assertTrue(shadowOf(manager).hasListener(listener))
    }
}
