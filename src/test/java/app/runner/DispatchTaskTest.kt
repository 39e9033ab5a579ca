package app.runner

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.Player
import androidx.media3.session.LibraryResult
import androidx.media3.session.MediaSession.ControllerInfo
import androidx.media3.session.SessionCommands
import androidx.media3.session.legacy.MediaBrowserCompat
import androidx.media3.session.legacy.MediaSessionManager.RemoteUserInfo
import backend.EventBackend
import backends.BackendLookup
import com.google.common.collect.ImmutableList
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture
import com.google.common.util.concurrent.MoreExecutors
import com.google.common.util.concurrent.SettableFuture
import compat.BrowserResult
import java.io.File
import java.util.concurrent.atomic.AtomicInteger
import mediasession.AcceptedConnection
import mediasession.ConnectionRequest
import mediasession.ControllerConnector
import mediasession.LibraryCallback
import mediasession.LibraryServiceStub
import mediasession.SessionState
import metadata.EventRecorder
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import persistence.EventStore
import schedule.ScheduleCallback
import scheduler.EventScheduler
import store.FileStore
import store.MetaStore
import transport.TransportEvent
import transport.TransportRoute

@RunWith(RobolectricTestRunner::class)
class DispatchTaskTest {
    private val controller = ControllerInfo.createTestOnlyControllerInfo("car", 1, 2, 0, 0, false, Bundle.EMPTY)
    private val item = MediaItem.Builder().setMediaId("obd").setMediaMetadata(MediaMetadata.Builder().setIsBrowsable(false).setIsPlayable(true).build()).build()

    @Test
    fun crashMetadataIsWrittenForTheSession() {
        val root = File(RuntimeEnvironment.getApplication().cacheDir, "meta")
        val recorder = EventRecorder(MetaStore(FileStore(root)))
        DispatchTask(1, recorder, "s1", emptyMap<String, String>(), emptyList<Any>()).run()
        assertFalse(File(root, "s1/user-data").exists())
        recorder.userId.set("u7", true)
        DispatchTask(1, recorder, "s1", mapOf("k" to "v"), listOf(mapOf("rolloutId" to "r1"))).run()
        assertEquals("u7", JSONObject(File(root, "s1/user-data").readText()).getString("userId"))
        assertEquals("v", JSONObject(File(root, "s1/keys").readText()).getString("k"))
        assertTrue(File(root, "s1/rollouts-state").readText().contains("r1"))
    }

    @Test
    fun eventIsStoredDecoratedOnlyForAKnownBackend() {
        val backend = object : EventBackend {
            override fun decorate(event: TransportEvent) = event.copy(metadata = mapOf("sdk" to "35"))
            override fun send(events: List<TransportEvent>) {}
        }
        val store = EventStore()
        val scheduler = EventScheduler(MoreExecutors.directExecutor(), BackendLookup(mapOf("cct" to backend)), { _, _ -> }, store, store)
        val errors = ArrayList<Exception?>()
        DispatchTask(2, scheduler, TransportRoute("none"), ScheduleCallback { errors += it }, TransportEvent("e", byteArrayOf())).run()
        DispatchTask(2, scheduler, TransportRoute("cct"), ScheduleCallback { errors += it }, TransportEvent("e", byteArrayOf())).run()
        assertTrue(errors[0] is IllegalArgumentException)
        assertNull(errors[1])
        assertEquals("35", store.take(TransportRoute("cct")).single().metadata["sdk"])
    }

    @Test
    fun lastOfTheTasksConvertsTheItems() {
        val result = SettableFuture.create<Any?>()
        val counter = AtomicInteger()
        val items = ImmutableList.of(item, item)
        val bitmaps = arrayListOf(Futures.immediateFailedFuture<Any>(RuntimeException()), null)
        DispatchTask(15, counter, items, bitmaps, result).run()
        assertFalse(result.isDone)
        DispatchTask(15, counter, items, bitmaps, result).run()
        assertEquals(2, (result.get() as List<*>).size)
    }

    @Test
    fun browserCallsNeedAKnownControllerAndCommand() {
        val session = session(Futures.immediateFuture(LibraryResult.ofItem(item, null)))
        val stub = LibraryServiceStub(session)
        val remote = RemoteUserInfo("car", 1, 2)
        val unknown = BrowserResult()
        DispatchTask(17, stub, remote, unknown, "obd").run()
        assertTrue(unknown.sent && unknown.value == null)

        stub.controllersManager.addController(remote, controller, SessionCommands.Builder().add(50001).add(50004).build(), Player.Commands.EMPTY)
        DispatchTask(16, stub, remote, null, "hub").run()
        assertEquals(setOf("hub"), session.subscriptions[controller])
        DispatchTask(18, session, Futures.immediateFuture(LibraryResult.ofError<Void>(-2)), controller, "hub").run()
        assertEquals(emptySet<String>(), session.subscriptions[controller])

        val known = BrowserResult()
        DispatchTask(17, stub, remote, known, "obd").run()
        assertEquals("obd", (known.value as MediaBrowserCompat.MediaItem).mediaId)
    }

    @Test
    fun releasedSessionDropsConnectsAndResults() {
        val session = session(Futures.immediateFuture(null))
        val connector = ControllerConnector(Handler(Looper.getMainLooper()))
        connector.pendingControllers += controller
        val accepted = ConnectionRequest()
        DispatchTask(27, connector, session, controller, accepted).run()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(accepted.result is AcceptedConnection && controller !in connector.pendingControllers)

        session.released = true
        val dropped = ConnectionRequest()
        DispatchTask(27, connector, session, controller, dropped).run()
        assertTrue(dropped.released)
        val result = SettableFuture.create<Any?>()
        DispatchTask(99, session, result, mediautil.FutureConsumer { error("unused") }, result).run()
        assertNull(result.get())
    }

    private fun session(item: ListenableFuture<*>) = SessionState(RuntimeEnvironment.getApplication(), Any(), object : LibraryCallback {
        override fun onGetItem(session: Any, controller: ControllerInfo, mediaId: String) = item
        override fun onConnect(session: Any, controller: ControllerInfo) = Futures.immediateFuture(AcceptedConnection(SessionCommands.EMPTY, Player.Commands.EMPTY))
    }, null)
}
