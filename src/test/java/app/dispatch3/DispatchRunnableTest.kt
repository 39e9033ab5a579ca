package app.dispatch3

import android.os.Handler
import android.os.Looper
import android.util.Size
import androidx.concurrent.futures.CallbackToFutureAdapter
import app.runner.InputSurfaceRequest
import app.sync.FileInfo
import auth.UserIdentity
import backend.EventBackend
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.common.util.concurrent.MoreExecutors
import com.google.common.util.concurrent.SettableFuture
import com.google.protobuf.ByteString
import errors.StoreException
import java.util.concurrent.CountDownLatch
import local.FlagMessage
import local.LocalStore
import local.MutationQueue
import local.RemoteStore
import local.SyncEngine
import model.DocumentKey
import mutation.Mutation
import mutation.MutationBatch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import persistence.EventStore
import processing.InitConfig
import processing.StreamRenderer
import tasks.PendingTask
import transport.TransportChannel
import transport.TransportEvent
import transport.TransportRoute
import transport.TransportScheduler

@RunWith(RobolectricTestRunner::class)
class DispatchRunnableTest {
    @Test
    fun uploadAndTasksAlwaysReleaseTheLatch() {
        val sent = ArrayList<TransportEvent>()
        val backend = object : EventBackend {
            override fun decorate(event: TransportEvent) = event
            override fun send(events: List<TransportEvent>) { if (events.isEmpty()) error("down"); sent += events }
        }
        val store = EventStore()
        TransportScheduler.initialize(store, mapOf("cct" to backend))
        val route = TransportRoute("cct")
        store.persist(route, TransportEvent("crash", byteArrayOf(1)))
        val channel = StatusCode(TransportChannel(route))
        repeat(2) { // the 2nd upload fails and is swallowed
            val latch = CountDownLatch(1)
            DispatchRunnable(0, channel, latch).run()
            assertEquals(0L, latch.count)
        }
        assertEquals(listOf("crash"), sent.map { it.name })

        val latch = CountDownLatch(1)
        assertThrows(IllegalStateException::class.java) { DispatchRunnable(2, PendingTask { error("x") }, latch).run() }
        assertEquals(0L, latch.count)
    }

    @Test
    fun completerIsSetAndDetailsCancelled() {
        var completer: CallbackToFutureAdapter.Completer<Any?>? = null
        val future = CallbackToFutureAdapter.getFuture<Any?> { completer = it; "t" }
        val details = SettableFuture.create<Any?>()
        DispatchRunnable(3, completer, details).run()
        assertEquals(null, future.get())
        assertTrue(details.isCancelled)
    }

    @Test
    fun credentialChangeSwitchesQueues() {
        val a = UserIdentity("a")
        val b = UserIdentity("b")
        val local = LocalStore(a)
        local.mutationQueue.add(MutationBatch(1, listOf(Mutation(DocumentKey("x/1"), null))))
        local.queueOf(b).add(MutationBatch(2, listOf(Mutation(DocumentKey("y/1"), null))))
        val sync = SyncEngine(a, local, RemoteStore(started = true))
        val waiting = TaskCompletionSource<Void?>()
        sync.pendingWriteTasks[1] = mutableListOf(waiting)
        val client = FileInfo(sync)

        DispatchRunnable(13, client, b).run()
        assertTrue(waiting.task.exception is StoreException)
        assertTrue(sync.pendingWriteTasks.isEmpty())
        assertTrue(local.mutationQueue === local.queueOf(b) && local.mutationQueue.started && local.indexManagerStarted)
        assertEquals(listOf("x/1", "y/1"), local.localViews.refreshed.map { it.path.toString() })
        // The same user again only restarts the streams.
        DispatchRunnable(13, client, b).run()
        assertEquals(1, sync.userChanges)
        assertEquals(2, sync.remoteStore.restarts)

        val queue = MutationQueue()
        DispatchRunnable(20, FlagMessage(queue), ByteString.copyFromUtf8("t1")).run()
        assertEquals("t1", queue.savedToken.toStringUtf8())
    }

    @Test
    fun inputSurfaceNeedsTheRenderersGlThread() {
        val renderer = StreamRenderer()
        val processor = InitConfig(MoreExecutors.directExecutor(), Handler(Looper.getMainLooper()), renderer)
        val request = InputSurfaceRequest(Size(64, 48))
        renderer.init()
        DispatchRunnable(8, processor, request).run()
        assertTrue(request.surface != null)
        assertEquals(1, processor.inputSurfaceCount)
        request.release()
        assertEquals(0, processor.inputSurfaceCount)
        val idle = InitConfig(MoreExecutors.directExecutor(), Handler(Looper.getMainLooper()), StreamRenderer())
        assertThrows(IllegalStateException::class.java) { DispatchRunnable(8, idle, InputSurfaceRequest(Size(64, 48))).run() }
    }
}
