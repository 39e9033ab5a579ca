/*
 * Exercises DispatchRunnable, which runs the action chosen by an integer kind on the one or two
 * objects passed to its constructor. The tests group kinds by area: transport uploads and tasks
 * that count down a latch, future completers, credential changes on the sync client, GL stream
 * processors and their surfaces, simple forwarders, and app-level update and TV-history calls.
 * Robolectric provides the main looper and the application context. Fakes record what each kind
 * did, so results are checked after run returns.
 */
package app.dispatch3

import android.graphics.SurfaceTexture
import android.os.Handler
import android.os.Looper
import android.util.Size
import android.view.Surface
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.core.util.Consumer
import app.download.model.*
import app.download.pigeon.BackgroundExecutor
import app.runner.InputSurfaceRequest
import app.runner.OutputEvent
import app.sync.FirestoreClient
import audio.AudioHolder
import auth.UserIdentity
import backend.EventBackend
import binding.*
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.common.util.concurrent.MoreExecutors
import com.google.common.util.concurrent.SettableFuture
import com.google.protobuf.ByteString
import com.torrodex.torrodex.automotive.*
import dual.DualStreamProcessor
import errors.StoreException
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicReference
import local.FlagMessage
import local.LocalStore
import local.MutationQueue
import local.RemoteStore
import local.SyncEngine
import media.*
import model.DocumentKey
import mutation.Mutation
import mutation.MutationBatch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import persistence.EventStore
import player.PlayerMessage
import processing.*
import strictmode.PolicyViolation
import tasks.PendingTask
import transport.TransportChannel
import transport.TransportEvent
import transport.TransportRoute
import transport.TransportScheduler

@RunWith(RobolectricTestRunner::class)
class DispatchRunnableTest {
    @Test
    fun uploadAndTasksAlwaysReleaseTheLatch() {
        // Collects the events the fake backend accepts; send throws on an empty batch, so an
        // upload with nothing stored fails inside the runnable.
        val sent = ArrayList<TransportEvent>()
        val backend = object : EventBackend {
            override fun decorate(event: TransportEvent) = event
            override fun send(events: List<TransportEvent>) { if (events.isEmpty()) error("down"); sent += events }
        }
        val store = EventStore()
        // Kind 0 uploads through the scheduler, which must first be given the store and a backend
        // registered under the route's name.
        TransportScheduler.initialize(store, mapOf("cct" to backend))
        val route = TransportRoute("cct")
        store.persist(route, TransportEvent("crash", byteArrayOf(1)))
        val channel = StatusCode(TransportChannel(route))
        repeat(2) { // the 2nd upload fails and is swallowed
            val latch = CountDownLatch(1)
            DispatchRunnable(0, channel, latch).run()
            // The latch is at zero after every run, including the failing one, so a failed upload
            // still releases waiters.
            assertEquals(0L, latch.count)
        }
        // Only the single persisted event is sent; the second run found nothing left to send.
        assertEquals(listOf("crash"), sent.map { it.name })

        val latch = CountDownLatch(1)
        // Kind 2 lets the task's exception propagate, yet the latch is still counted down.
        assertThrows(IllegalStateException::class.java) { DispatchRunnable(2, PendingTask { error("x") }, latch).run() }
        assertEquals(0L, latch.count)
    }

    @Test
    fun completerIsSetAndDetailsCancelled() {
        var completer: CallbackToFutureAdapter.Completer<Any?>? = null
        // getFuture runs the block at once, so completer is set before the runnable is built.
        val future = CallbackToFutureAdapter.getFuture<Any?> { completer = it; "t" }
        val details = SettableFuture.create<Any?>()
        // Kind 3 completes the future with null and cancels the details future.
        DispatchRunnable(3, completer, details).run()
        assertEquals(null, future.get())
        assertTrue(details.isCancelled)
    }

    @Test
    fun credentialChangeSwitchesQueues() {
        val a = UserIdentity("a")
        val b = UserIdentity("b")
        val local = LocalStore(a)
        // User a's queue holds batch 1 and user b's queue holds batch 2, so the refreshed
        // documents show which queues were read.
        local.mutationQueue.add(MutationBatch(1, listOf(Mutation(DocumentKey("x/1"), null))))
        local.queueOf(b).add(MutationBatch(2, listOf(Mutation(DocumentKey("y/1"), null))))
        val sync = SyncEngine(a, local, RemoteStore(started = true))
        val waiting = TaskCompletionSource<Void?>()
        // A waiting task on batch 1 lets the test check that a user change fails pending writes
        // with a StoreException.
        sync.pendingWriteTasks[1] = mutableListOf(waiting)
        val client = FirestoreClient(sync)

        // Kind 13 passes the new user to the client, which switches the local store to b's queue,
        // starts it and the index manager, and refreshes views for documents from both users'
        // batches.
        DispatchRunnable(13, client, b).run()
        assertTrue(waiting.task.exception is StoreException)
        assertTrue(sync.pendingWriteTasks.isEmpty())
        assertTrue(local.mutationQueue === local.queueOf(b) && local.mutationQueue.started && local.indexManagerStarted)
        assertEquals(listOf("x/1", "y/1"), local.localViews.refreshed.map { it.path.toString() })
        // The same user again only restarts the streams.
        DispatchRunnable(13, client, b).run()
        // The repeat with the same user adds no user change, but the remote store restarts on both
        // runs.
        assertEquals(1, sync.userChanges)
        assertEquals(2, sync.remoteStore.restarts)

        val queue = MutationQueue()
        // Kind 20 stores the given stream token on the queue.
        DispatchRunnable(20, FlagMessage(queue), ByteString.copyFromUtf8("t1")).run()
        assertEquals("t1", queue.savedToken.toStringUtf8())
    }

    @Test
    fun inputSurfaceNeedsTheRenderersGlThread() {
        val renderer = StreamRenderer()
        val processor = InitConfig(MoreExecutors.directExecutor(), Handler(Looper.getMainLooper()), renderer)
        val request = InputSurfaceRequest(Size(64, 48))
        // The renderer must be initialized before kind 8; the second processor, with an
        // uninitialized renderer, shows that kind 8 then throws IllegalStateException.
        renderer.init()
        DispatchRunnable(8, processor, request).run()
        assertTrue(request.surface != null)
        // Each input surface handed out is counted, and releasing the request brings the count
        // back to 0.
        assertEquals(1, processor.inputSurfaceCount)
        request.release()
        assertEquals(0, processor.inputSurfaceCount)
        val idle = InitConfig(MoreExecutors.directExecutor(), Handler(Looper.getMainLooper()), StreamRenderer())
        assertThrows(IllegalStateException::class.java) { DispatchRunnable(8, idle, InputSurfaceRequest(Size(64, 48))).run() }
    }

    @Test
    fun glProcessorsTakeAndDropOutputsAndSnapshotRequests() {
        val main = Handler(Looper.getMainLooper())
        val single = InitConfig(Runnable::run, main, StreamRenderer())
        lateinit var task: FrameTask
        CallbackToFutureAdapter.getFuture<Any?> { task = FrameTask(90, 0, it); "snapshot" }
        // Kind 6 keeps the snapshot task in the processor's pending items instead of running it.
        DispatchRunnable(6, single, task).run()
        assertEquals(listOf(task), single.pendingItems)
        val out = SurfaceOutputHandle(Surface(SurfaceTexture(3)))
        // Kind 7 registers the output, and the renderer's outputs must match the processor's
        // surface map in order.
        DispatchRunnable(7, single, out).run()
        assertEquals(single.renderer.outputs, single.outputSurfaces.values.toList())
        // Closing the output must remove it from the processor's map, which the last assertion
        // checks.
        out.requestClose()
        val closed = ArrayList<Any>()
        // Kind 9 wraps the output in an event and passes it to the consumer held in the reference.
        DispatchRunnable(9, out, AtomicReference(Consumer<OutputEvent> { closed += it.output })).run()
        assertEquals(listOf(out), closed)

        val dual = DualStreamProcessor(Runnable::run, main, StreamRenderer().apply { init() })
        val secondary = InputSurfaceRequest(Size(8, 8), false)
        // The dual processor takes a primary request and then a secondary one (the false flag).
        // After the secondary is released, one input surface is still counted and both textures
        // remain set.
        DispatchRunnable(11, dual, InputSurfaceRequest(Size(8, 8))).run()
        DispatchRunnable(11, dual, secondary).run()
        secondary.release()
        val out2 = SurfaceOutputHandle(Surface(SurfaceTexture(4)))
        DispatchRunnable(12, dual, out2).run()
        assertEquals(dual.renderer.outputs, dual.outputSurfaces.values.toList())
        out2.requestClose()
        assertTrue(dual.primaryTexture != null && dual.secondaryTexture != null && dual.inputSurfaceCount == 1)
        assertTrue(single.outputSurfaces.isEmpty() && dual.outputSurfaces.isEmpty())
    }

    @Test
    fun forwardersHandOnToTheirTargets() {
        val log = ArrayList<Any?>()
        // Kind 10 rethrows the violation it is given.
        assertThrows(PolicyViolation::class.java) { DispatchRunnable(10, "tag", PolicyViolation("pv")).run() }
        // Kind 16 forwards the frame to the dispatcher, which logs the presentation time 7.
        DispatchRunnable(16, FrameDispatcher { log += it.presentationTimeUs }, FrameEvent(7)).run()
        val controller = PlaybackController().apply { currentSession = SessionToken() }
        // A token that is not the current session adds no refresh; only the matching token does,
        // which gives the 1 logged below.
        DispatchRunnable(17, controller, SessionToken()).run()
        DispatchRunnable(17, controller, controller.currentSession).run()
        val observer = StateObserver()
        val registry = ObserverRegistry(ObserverList()).apply { parent.observers += observer; pending += observer }
        // Kind 18 removes the observer from the parent's list and from the pending set, leaving a
        // combined size of 0.
        DispatchRunnable(18, observer, registry).run()
        log.add(listOf(controller.refreshes, registry.parent.observers.size + registry.pending.size))
        DispatchRunnable(19, StreamRenderer().apply { outputSink = SurfaceSink { log += "sink" } }, Surface(SurfaceTexture(6))).run()
        val message = PlayerMessage()
        // Kind 21 sets the audio manager from the context and lets the message's block(0) return
        // true.
        DispatchRunnable(21, RuntimeEnvironment.getApplication(), message).run()
        log += message.block(0) && AudioHolder.audioManager != null
        assertEquals(listOf(7L, listOf(1, 0), "sink", true), log)
    }

    @Test
    fun appKindsUpdateFailureAndTvHistory() {
        val context = RuntimeEnvironment.getApplication()
        var update: UpdateResult? = null
        // Kind 5 requests an update on the nightly channel; the callback is posted to the main
        // looper, so the looper is idled before the check.
        DispatchRunnable(5, BackgroundExecutor(context) to UpdateChannel.NIGHTLY, { r: Result<UpdateResult> -> update = r.getOrNull() }).run()
        shadowOf(Looper.getMainLooper()).idle()
        // With no instance initialized, the result is an error status carrying that message.
        assertEquals(UpdateResult(DownloadStatus.ERROR, null, "instance not initialized"), update)

        TvCatalog.import(context, "L", null, "#EXTM3U\n#EXTINF:-1,Bir\nhttps://tv.example/1.m3u8\n", null)
        val id = ((TvCatalog.snapshot(context)["channels"] as List<*>)[1] as Map<*, *>)["id"]
        // With a null bridge, kind 29 leaves the recent list empty; with a bridge, it records the
        // channel id.
        DispatchRunnable(29, null, id).run()
        assertEquals(emptyList<Any>(), TvCatalog.snapshot(context)["recent"])
        DispatchRunnable(29, DartEnd().bridge, id).run()
        assertEquals(listOf(id), TvCatalog.snapshot(context)["recent"])
    }
}
