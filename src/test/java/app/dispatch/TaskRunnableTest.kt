/*
 * Runs TaskRunnable, built from up to three operands plus an int kind that picks the job run
 * performs, against real collaborators for each kind, and checks what the job leaves behind. run
 * builds and runs one on the test thread. direct executes each task at once on the calling thread,
 * so most effects are visible as soon as run returns. Work posted to the main looper is finished
 * with idle before the assertions, and some tests use other constructor forms.
 */
package app.dispatch

import android.database.sqlite.SQLiteDatabase
import android.graphics.Typeface
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.os.Looper
import android.util.Range
import android.util.Size
import android.view.View
import android.widget.FrameLayout
import androidx.camera.video.internal.compat.quirk.MediaCodecDefaultDataSpaceQuirk
import androidx.car.app.IOnDoneCallback
import androidx.car.app.serialization.Bundleable
import androidx.car.app.utils.RemoteUtils
import androidx.concurrent.futures.CallbackToFutureAdapter.getFuture
import androidx.core.app.SharedElementCallback
import androidx.fragment.app.E0_2
import androidx.fragment.app.f_2
import androidx.fragment.app.n_2
import androidx.lifecycle.*
import androidx.media3.common.Format
import androidx.media3.exoplayer.DecoderReuseEvaluation
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.analytics.AnalyticsListener
import app.camera.CameraInfoInternal
import app.core.DispatchHandler
import app.download.pigeon.BackgroundExecutor
import app.local.*
import app.model.DocKey
import app.model.FieldValues
import app.mutation.Change
import app.queue.ChangeQueue
import app.remote.ProtoEncoder
import app.store.DocumentStore
import audio.AudioSource
import audio.AudioStream
import audio.AudioStreamController
import camera.SurfaceRequestHandle
import cameracore.RecorderListener.UPTIME
import cameracore.ResultHolder
import channels.ChannelHost
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture
import com.google.common.util.concurrent.SettableFuture
import com.torrodex.torrodex.automotive.DartEnd
import com.yausername.youtubedl_android.YoutubeDLException
import crashlytics.internal.BackgroundWorker
import crashlytics.internal.CrashHandler
import crashlytics.internal.CrashlyticsController
import crashlytics.internal.DataCollection
import crashreport.CrashlyticsHolder
import emoji.CompletionCallback
import encoderconfig.EncoderFactory
import errors.CancelTask
import errors.SessionError
import futures.CompleterFuture
import futures.TransformFunction
import io.flutter.embedding.engine.dart.DartExecutor
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.StandardMethodCodec
import java.io.IOException
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executor
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.concurrent.thread
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import player.RequestHolder
import recorder.ConfigHolder
import recorder.MediaSpec
import recorder.VideoRecorder
import recorder.VideoRecordingState
import streams.StreamUpdater
import sync.*
import video.VideoCaptureHolder
import videoconfig.DataSpaceMode
import videoconfig.EncoderController
import videoconfig.ErrorResult
import videoconfig.VideoEncoderConfig

@RunWith(RobolectricTestRunner::class)
class TaskRunnableTest {
    private val context = RuntimeEnvironment.getApplication()
    private val direct = Executor { it.run() }

    private fun run(first: Any?, second: Any?, third: Any?, kind: Int) = TaskRunnable(first, second, third, kind).run()

    /**
     * Asserts that get fails and returns the cause, which is the error the future was completed
     * with.
     */
    private fun failure(future: ListenableFuture<*>) = assertThrows(ExecutionException::class.java) { future.get() }.cause

    @Test
    fun tracksRequestsFormatEventsAndCrashReports() {
        val monitor = RequestMonitor()
        val done = Futures.immediateFuture("x")
        val pending = SettableFuture.create<Any>()
        monitor.requests += listOf(done, pending)
        // Kind 0 with a finished future removes it from the monitor; the pending future stays.
        run(monitor, object : RequestListener {}, done, 0)
        assertEquals(listOf(pending), monitor.requests)

        val exo = ExoPlayer.Builder(context).build()
        val formats = ArrayList<Format>()
        exo.addAnalyticsListener(object : AnalyticsListener {
            override fun onVideoInputFormatChanged(t: AnalyticsListener.EventTime, f: Format, r: DecoderReuseEvaluation?) { formats += f }
        })
        val format = Format.Builder().setSampleMimeType("video/avc").build()
        // Kind 1 passes a video format change with its reuse evaluation to the player. Analytics
        // listeners hear of it through the main looper, so idle runs the delivery.
        run(RequestHolder(RequestHolder.Host(exo)), format, DecoderReuseEvaluation("c", format, format, 0, 1), 1)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(format), formats)
        exo.release()

        // BackgroundWorker gets the direct executor, so key writes and reports are finished when
        // run returns.
        val controller = CrashlyticsController(DataCollection(true), BackgroundWorker(direct))
        val holder = CrashlyticsHolder(controller)
        run(holder, "key", "value", 2)
        assertEquals(mapOf("key" to "value"), controller.metadata.customKeys.getKeys())
        val error = IllegalStateException("non-fatal")
        // No session is open yet, and the session opened next ends with a single event, so this
        // report is not kept for it.
        TaskRunnable(holder, error).run()
        val session = controller.reportManager.openSession("s1")
        // While the crash handler marks an exception as being handled, non-fatal reports are
        // skipped.
        controller.crashHandler = CrashHandler().apply { handlingException.set(true) }
        TaskRunnable(holder, error).run()
        assertTrue(session.events.isEmpty())
        controller.crashHandler!!.handlingException.set(false)
        TaskRunnable(holder, error).run()
        assertEquals("error", session.events.single().type)
    }

    @Test
    fun picksTasksAndHandsOnResultsEntriesAndMethodCalls() {
        val log = ArrayList<Any?>()
        val results = ResultHolder(object : ResultHolder.Callback {
            override fun onError(error: Throwable) { log += error.message }
            override fun onResult(result: List<*>?) { log += result }
        })
        // Kind 4 delivers the list when the first operand is null, and the exception's message
        // otherwise.
        run(null, results, listOf(1), 4)
        run(IOException("e"), results, listOf(1), 4)
        // For both holders, true picks the first runnable and false the second; with this loop,
        // the log gets a, c, then b, d.
        for (flag in listOf(true, false)) {
            run(encoder.ProgressHolder(flag), Runnable { log += "a" }, Runnable { log += "b" }, 10)
            run(session.ChannelState(flag), Runnable { log += "c" }, Runnable { log += "d" }, 12)
        }
        // The callback gets the progress entry and the map entry, and the map entry prints as k=v.
        run(bridge.WorkerHost { p, e -> log += "${p.progress}:$e" }, encoder.ProgressEntry(5), mapOf("k" to "v").entries.single(), 11)
        val dart = DartExecutor()
        // The Dart side decodes the message with StandardMethodCodec, so the log holds the
        // arguments that kind 13 sent with method m.
        dart.dartSide.setMessageHandler("ch") { m, _ -> log += StandardMethodCodec.INSTANCE.decodeMethodCall(m!!).arguments }
        run(ChannelHost(MethodChannel(dart, "ch"), "t"), "m", hashMapOf("x" to 1), 13)
        assertEquals(listOf(listOf(1), "e", "a", "c", "b", "d", "5:k=v", mapOf("x" to 1)), log)
    }

    @Test
    fun writesMutationsLocallyUnderTheirBatch() {
        // create with a null cursor factory opens an in-memory SQLite database.
        val db = SqlDatabase(SQLiteDatabase.create(null))
        val docs = DocumentStore()
        var filled = 0
        val queue = ChangeQueue(db, LocalEncoder(ProtoEncoder("d")), "u", IndexTracker())
        // RemoteStore adds 1 per call and the callback set below adds 10; the successful write
        // leaves filled at 11.
        val coordinator = SyncCoordinator(LocalWriter(db, docs, queue), RemoteStore { filled++ }, "u1")
        val key = DocKey(listOf("rooms", "a"))
        val set = Change(key, FieldValues(), null, null, listOf())
        val task = TaskCompletionSource<Any?>()
        // Writing before a snapshot callback is set throws IllegalStateException, and the later
        // write is still registered under batch 1.
        assertThrows(IllegalStateException::class.java) { run(SyncWriter(coordinator), listOf(set), task, 14) }
        coordinator.callback = SnapshotListener { filled += 10 }
        run(SyncWriter(coordinator), listOf(set, set), task, 14)
        assertEquals(mapOf("u1" to mapOf(1 to task)), coordinator.mutationCallbacks)
        // Both changes target one key, so the overlay map holds that key alone.
        assertEquals(listOf(11, setOf(key)), listOf(filled, docs.overlayBatchIds.keys))
    }

    @Test
    fun dispatchesHostCallsInfoFailuresAndTvReplies() {
        val log = ArrayList<Any?>()
        // createUnsafe skips the main-thread checks on lifecycle state changes.
        val owner = object : LifecycleOwner { override val lifecycle = LifecycleRegistry.createUnsafe(this) }
        for (state in listOf(Lifecycle.State.INITIALIZED, Lifecycle.State.CREATED)) {
            owner.lifecycle.currentState = state
            // Kind 17 runs the host call at CREATED but not at INITIALIZED.
            run(owner.lifecycle, RemoteUtils.HostCall { log += state; null }, "call", 17)
        }
        // Kind 18 runs the host call and hands its value, v, to onSuccess.
        run(object : IOnDoneCallback.Stub() {
            override fun onSuccess(response: Bundleable?) { log += response?.get() }
            override fun onFailure(response: Bundleable?) {}
        }, "call", RemoteUtils.HostCall { "v" }, 18)
        // Kind 8 with a missing path reports, after idle, a failed Result holding
        // YoutubeDLException.
        run("/no/file", BackgroundExecutor(context), { r: Result<*> -> log += r.exceptionOrNull()?.javaClass }, 8)
        shadowOf(Looper.getMainLooper()).idle()

        val bridge = DartEnd().bridge
        val result = object : MethodChannel.Result {
            override fun success(result: Any?) { log += result }
            override fun error(code: String, message: String?, details: Any?) { log += "$code $message" }
            override fun notImplemented() {}
        }
        // The bridge reports errors with code TV. Kind 22 sends its string as the error message,
        // and kind 23 does so when the supplier throws. Successful suppliers and kind 24 replies
        // pass their value to success, until the bridge is closed.
        run(bridge, result, "no", 22)
        run({ 4 }, bridge, result, 23)
        run({ throw IllegalArgumentException("bad") }, bridge, result, 23)
        shadowOf(Looper.getMainLooper()).idle()
        run(bridge, result, 5, 24)
        bridge.close()
        // After close, the reply 6 never reaches the result.
        run(bridge, result, 6, 24)
        assertEquals(listOf(Lifecycle.State.CREATED, "v", YoutubeDLException::class.java, "TV no", 4, "TV bad", 5), log)
    }

    @Test
    fun unobservesCamerasAndFailsFontLoadsWithoutAProvider() {
        val live = MutableLiveData<Any?>()
        val observer = Observer<Any?> {}
        live.observeForever(observer)
        val camera = object : CameraInfoInternal {
            override fun cameraId() = "1"
            override fun queryInt(format: Int) = emptyList<Size>()
            override fun stateData() = live
        }
        // Kind 5 removes the observer from the camera's state only when the id matches: 2 leaves
        // it in place, 1 removes it.
        run(arrayListOf(camera), observer, "2", 5)
        assertTrue(live.hasObservers())
        run(arrayListOf(camera), observer, "1", 5)
        assertFalse(live.hasObservers())

        val pool = ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS, LinkedBlockingQueue())
        var failed: Throwable? = null
        // With no font provider, kind 6 fails the callback with this message and shuts down the
        // pool passed in.
        run(holders.FontRequestHolder(context), object : CompletionCallback {
            override fun onLoaded(typeface: Typeface) {}
            override fun onFailed(throwable: Throwable?) { failed = throwable }
        }, pool, 6)
        assertEquals("EmojiCompat font provider not available on this device.", failed?.message)
        assertTrue(pool.isShutdown)
    }

    @Test
    fun startsEncoderSessionsForSurfaceRequests() {
        val made = ArrayList<VideoEncoderConfig>()
        val factory = EncoderFactory { _, config -> made += config; "encoder" }
        val spec = MediaSpec(ConfigHolder("video/avc", ConfigHolder.Spec(4_000_000, 1)))
        fun recorder() = VideoRecorder(VideoRecordingState(factory, direct, direct, spec, null, true))
        fun request() = SurfaceRequestHandle(Size(1280, 720), null, Range(0, 0))

        val recorder = recorder()
        val first = request()
        // The first request creates a session in state 4, services the request and takes the
        // factory's encoder with unspecified data space; running the same request again keeps that
        // session.
        run(recorder, first, UPTIME, 15)
        val session = recorder.recorder.encoderSession
        assertEquals(4, session.state)
        assertTrue(first.isServiced())
        assertEquals("encoder", recorder.recorder.encoder)
        assertEquals(DataSpaceMode.UNSPECIFIED, made.single().dataSpace)
        run(recorder, first, UPTIME, 15)
        assertSame(session, recorder.recorder.encoderSession)

        val pending = request()
        // A session in state 2 holding the pending request is kept while the recorder is not
        // reconfigurable, and replaced once it is.
        session.state = 2
        session.surfaceRequest = pending
        recorder.recorder.reconfigurable = false
        run(recorder, pending, UPTIME, 15)
        assertSame(session, recorder.recorder.encoderSession)
        recorder.recorder.reconfigurable = true
        run(recorder, pending, UPTIME, 15)
        assertNotSame(session, recorder.recorder.encoderSession)

        // With this quirk present, a fresh recorder's encoder config asks for STANDARD data space.
        quirks.VideoQuirks.quirks.add(MediaCodecDefaultDataSpaceQuirk())
        run(recorder(), request(), UPTIME, 15)
        assertEquals(DataSpaceMode.STANDARD, made.last().dataSpace)
    }

    @Test
    fun cancelsSurfaceUpdatesOnTheMainThreadOnly() {
        // As DispatchHandler's stream update posts it when its future is cancelled.
        val holder = VideoCaptureHolder(VideoCaptureHolder.SessionBuilder(video.MutableTags()))
        getFuture(DispatchHandler(streams.ControlParams(), holder)).cancel(false)
        val updater = holder.pending.single() as StreamUpdater
        // After idle, the updater is cancelled, and both the session callbacks and the pending
        // list are empty.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(updater.cancelled.get() && holder.sessionBuilder.callbacks.isEmpty() && holder.pending.isEmpty())

        val elsewhere = AtomicBoolean()
        var thrown: Throwable? = null
        // From a worker thread, kind 16 throws IllegalStateException without setting the flag;
        // join waits for the thread before thrown is read.
        thread { thrown = runCatching { run(elsewhere, holder, updater, 16) }.exceptionOrNull() }.join()
        assertTrue(thrown is IllegalStateException && !elsewhere.get())
    }

    @Test
    fun endsFragmentTransitionsAndTellsTheSharedElements() {
        val operation = f_2.Operation()
        val view = View(context)
        run(FrameLayout(context), view, f_2(operation), 19)
        // Kind 19 leaves the operation complete.
        assertTrue(operation.isComplete())

        val told = ArrayList<String>()
        fun side(name: String) = E0_2(E0_2.Side().apply {
            setEnterSharedElementCallback(object : SharedElementCallback() {
                override fun onSharedElementEnd(names: List<String>?, views: List<View>?, shots: List<View>?) { told += name + names }
            })
        })
        // Across the two runs, with the flag false and then true, the end callback fires once on
        // the in side and once on the out side, each time with the name hero.
        run(side("in"), side("out"), n_2(false, mapOf("hero" to view)), 20)
        run(side("in"), side("out"), n_2(true, mapOf("hero" to view)), 20)
        assertEquals(listOf("in[hero]", "out[hero]"), told)
    }

    @Test
    fun registersAudioCallbacksOnlyBeforeTheStart() {
        val callback = session.ConnectionSettings(0, null, null)
        val source = AudioSource(1)
        // Kind 25 stores the callback and executor on AudioSource(1), while AudioSource(2) fails
        // with AssertionError.
        run(source, direct, callback, 25)
        assertTrue(source.callback === callback && source.callbackExecutor === direct)
        assertThrows(AssertionError::class.java) { run(AudioSource(2), direct, callback, 25) }

        val stream = AudioStream(AudioRecord(MediaRecorder.AudioSource.MIC, 16000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, 4096))
        val executor = executors.CallbackExecutor(direct)
        // Kind 26 makes the source the stream's callback and adds a recording callback. A second
        // run keeps that recording callback, and once the stream has started the run throws
        // IllegalStateException.
        run(AudioStreamController(stream), source, executor, 26)
        val recording = stream.recordingCallback
        assertTrue(stream.callback === source && recording != null)
        run(AudioStreamController(stream), source, executor, 26)
        assertSame(recording, stream.recordingCallback)
        stream.started.set(true)
        assertThrows(IllegalStateException::class.java) { run(AudioStreamController(stream), source, executor, 26) }
    }

    @Test
    fun completesFuturesAndReportsEncoderErrors() {
        // The three-operand form copies the input's outcome through f into the CompleterFuture.
        // Value 1 becomes v=1, and failures and cancellation carry over. An unfinished input fails
        // with IllegalStateException, and a throwing f fails it with that throwable.
        fun transform(input: ListenableFuture<*>, f: TransformFunction = TransformFunction { "v=$it" }) =
            CompleterFuture().also { TaskRunnable(input, it, f).run() }
        assertEquals("v=1", transform(Futures.immediateFuture(1)).get())
        val cause = IOException()
        assertSame(cause, failure(transform(Futures.immediateFailedFuture<Any>(cause))))
        assertTrue(transform(Futures.immediateCancelledFuture<Any>()).isCancelled)
        assertTrue(failure(transform(SettableFuture.create<Any>())) is IllegalStateException)
        val boom = IllegalStateException()
        assertSame(boom, failure(transform(Futures.immediateFuture(1)) { throw boom }))

        val closed = IllegalStateException("closed")
        var cancels = 0
        val completer = CompleterFuture()
        // Kind 28 on a live completer runs the cancel task, then fails the completer with the
        // session error, or with the task's own throwable if it throws. An already cancelled
        // completer skips the task, so cancels stays at 1.
        run(completer, CancelTask { cancels++ }, SessionError(closed), 28)
        assertSame(closed, failure(completer))
        run(CompleterFuture().apply { cancel(false) }, CancelTask { cancels++ }, SessionError(closed), 28)
        assertEquals(1, cancels)
        val failing = CompleterFuture()
        run(failing, CancelTask { throw boom }, SessionError(closed), 28)
        assertSame(boom, failure(failing))

        var reported: ErrorResult? = null
        // The error result keeps the message and the very same cause object.
        TaskRunnable(EncoderController { reported = it }, 3, "encode failed", cause).run()
        assertTrue(reported?.message == "encode failed" && reported?.cause === cause)
    }
}
