package app.core

import android.database.sqlite.SQLiteDatabase
import android.hardware.Sensor
import android.hardware.SensorManager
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
    private class Reply(val calls: MutableList<Any?> = ArrayList()) : MethodChannel.Result {
        override fun success(result: Any?) { calls.add(result) }
        override fun error(code: String, message: String?, details: Any?) { calls.add(code) }
        override fun notImplemented() { calls.add("notImplemented") }
    }

    @Test
    fun textResultsReachDart() {
        val reply = Reply()
        val handler = DispatchHandler(TaskFunction(0, reply, com.google_mlkit_text_recognition.TextRecognizer()), 0)
        Tasks.forResult(config.InitConfig("a b", listOf("a"))).addOnSuccessListener(Runnable::run, handler)
        assertEquals(listOf(mapOf("text" to "a b", "blocks" to listOf(mapOf("text" to "a")))), reply.calls)

        val minus = TaskFunction(1, kotlin.jvm.internal.Ref.BooleanRef(), "x")
        assertEquals(listOf(false, true, true), listOf("x", "x", "y").map { minus(it) })
    }

    @Test
    fun filterWithFlag0x400() {
        fun filter(flags: Int, value: Any?) = DispatchHandler(processing.ProcessorHolder(flags), 5)
            .transform(app.buffer.ResultHolder().also { it.value = value }) != null
        assertEquals(listOf(false, true, true), listOf(filter(0x400, ""), filter(0x400, "x"), filter(0, "")))
    }

    @Test
    fun streamUpdateAndAudioRelease() {
        val tags = video.MutableTags()
        val holder = video.VideoCaptureHolder(video.VideoCaptureHolder.SessionBuilder(tags))
        val future = getFuture(DispatchHandler(streams.ControlParams(), holder))
        val updater = holder.sessionBuilder.callbacks.single() as streams.StreamUpdater
        assertEquals(updater.completer.hashCode(), tags.tags["androidx.camera.video.VideoCapture.streamUpdate"])
        updater.onCaptureCompleted(tags.tags)
        assertTrue(future.isDone)

        val source = audio.AudioSourceHolder(Runnable::run)
        assertTrue(getFuture(DispatchHandler(source, 0)).isDone && source.released)
    }

    @Test
    fun backfillWithinTheBudget() {
        val sql = SQLiteDatabase.create(null)
        sql.execSQL("CREATE TABLE collection_parents (collection_id, parent)")
        sql.execSQL("CREATE TABLE document_overlays (uid, collection_group, collection_path, document_id, largest_batch_id INTEGER, overlay_mutation)")
        sql.execSQL("CREATE TABLE index_state (index_id, uid, sequence_number, read_time_seconds, read_time_nanos, document_key, largest_batch_id)")
        sql.execSQL("INSERT INTO collection_parents VALUES ('c', '')")
        for ((id, batch, fields) in listOf(Triple("d", 7, "\"patch\":true,\"fields\":{\"y\":1}"), Triple("e", 7, "\"fields\":{\"z\":2}"), Triple("f", 9, ""))) {
            sql.execSQL("INSERT INTO document_overlays VALUES ('u', 'c', 'c', ?, ?, ?)", arrayOf(id, batch, "{\"path\":\"c/$id\",$fields}".replace(",}", "}").toByteArray()))
        }
        fun key(id: String) = DocumentKey("c/$id")
        val docs = listOf("a", "b", "d").mapIndexed { i, id -> key(id) to MutableDoc(key(id), SnapshotVersion(com.google.protobuf.Timestamp.newBuilder().setSeconds(i + 1L).build()), mapOf("x" to i)) }.toMap()
        val db = LocalDb(sql)
        val registry = IndexRegistry(db, "u", listOf(DatabaseIdEntry(1, "c", null, SequenceNumber(0, IndexOffset.initial))))
        val local = LocalDocuments(cache.DocumentCache(registry, docs), sqlite.QueryHelper(db, "u"))
        val backfiller = BackfillerHolder(BackfillerHolder.IndexSource(BackfillerHolder.Persistence(registry)),
            BackfillerHolder.DocumentSource(BackfillerHolder.Store(local)), 5)

        assertEquals(4, DispatchHandler(backfiller, 0).get())
        assertEquals(listOf(mapOf("x" to 2, "y" to 1), mapOf("z" to 2)), listOf("d", "e").map { registry.indexedDocuments[key(it)]!!.data })
        sql.rawQuery("SELECT sequence_number, read_time_seconds, document_key, largest_batch_id FROM index_state", null).use {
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
        for ((method, period) in listOf("setAccelerationSamplingPeriod" to 5000, "setGyroscopeSamplingPeriod" to 7000, "setMagnetometerSamplingPeriod" to 1, "x" to 1)) {
            handler.onMethodCall(MethodCall(method, period), reply)
        }
        assertEquals(listOf(null, null, "notImplemented", "notImplemented"), reply.calls)
        assertEquals(listOf(5000, 7000), listOf(active.samplingPeriod, idle.samplingPeriod))
        assertTrue(shadowOf(manager).hasListener(listener))
    }
}
