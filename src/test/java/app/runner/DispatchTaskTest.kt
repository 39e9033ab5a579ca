/*
 * Runs DispatchTask, whose constructor usually takes an integer kind followed by that kind's
 * collaborators, and whose run method carries out one step: writing crash metadata, scheduling an
 * event, converting or looking up media items, connecting controllers, applying colors, making
 * host calls, sending Sentry envelopes or updating a session. A few constructors take no integer.
 * Tasks that hand work to the main looper are followed by idling it. In the tests that share an
 * AtomicInteger, the second of two runs finishes the job. The session helper builds the
 * SessionState the media tests share.
 */
package app.runner

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import androidx.car.app.IOnDoneCallback
import androidx.car.app.serialization.Bundleable
import androidx.car.app.utils.RemoteUtils
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.lifecycle.*
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.Player
import androidx.media3.session.LibraryResult
import androidx.media3.session.MediaSession.ControllerInfo
import androidx.media3.session.SessionCommands
import androidx.media3.session.legacy.MediaBrowserCompat
import androidx.media3.session.legacy.MediaSessionCompat
import androidx.media3.session.legacy.MediaSessionManager.RemoteUserInfo
import backend.EventBackend
import backends.BackendLookup
import com.google.common.collect.ImmutableList
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture
import com.google.common.util.concurrent.MoreExecutors
import com.google.common.util.concurrent.SettableFuture
import com.torrodex.torrodex.SzkMediaService
import compat.BrowserResult
import config.ColorApplier
import config.ConfigApplier
import io.sentry.*
import io.sentry.android.core.*
import io.sentry.android.replay.capture.b_2
import java.io.File
import java.io.IOException
import java.lang.reflect.Proxy
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference
import legacy.QueueBuilder
import mediasession.*
import mediasession.AcceptedConnection
import mediasession.ConnectionRequest
import mediasession.ControllerConnector
import mediasession.LibraryCallback
import mediasession.LibraryServiceStub
import mediasession.SessionState
import metadata.EventRecorder
import options.OptionsApplier
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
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
    /**
     * Package car with 1 and 2 as pid and uid matches RemoteUserInfo("car", 1, 2) below, which
     * lets the browser stub find this controller once it is registered.
     */
    private val controller = ControllerInfo.createTestOnlyControllerInfo("car", 1, 2, 0, 0, false, Bundle.EMPTY)
    /**
     * A playable, non-browsable item with id obd, returned by the session's item callback and used
     * to fill the queues.
     */
    private val item = MediaItem.Builder().setMediaId("obd").setMediaMetadata(MediaMetadata.Builder().setIsBrowsable(false).setIsPlayable(true).build()).build()

    @Test
    fun crashMetadataIsWrittenForTheSession() {
        val root = File(RuntimeEnvironment.getApplication().cacheDir, "meta")
        val recorder = EventRecorder(MetaStore(FileStore(root)))
        DispatchTask(1, recorder, "s1", emptyMap<String, String>(), emptyList<Any>()).run()
        // With no user id and empty keys and rollouts, no user-data file is written for the
        // session.
        assertFalse(File(root, "s1/user-data").exists())
        recorder.userId.set("u7", true)
        DispatchTask(1, recorder, "s1", mapOf("k" to "v"), listOf(mapOf("rolloutId" to "r1"))).run()
        // Each record goes in its own file under the session directory: the user id, the custom
        // keys and the rollouts state.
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
        // Only the name cct resolves to a backend, whose decorate adds the sdk metadata.
        val scheduler = EventScheduler(MoreExecutors.directExecutor(), BackendLookup(mapOf("cct" to backend)), { _, _ -> }, store, store)
        val errors = ArrayList<Exception?>()
        DispatchTask(2, scheduler, TransportRoute("none"), ScheduleCallback { errors += it }, TransportEvent("e", byteArrayOf())).run()
        DispatchTask(2, scheduler, TransportRoute("cct"), ScheduleCallback { errors += it }, TransportEvent("e", byteArrayOf())).run()
        // An unknown route reaches the callback as IllegalArgumentException, while the known one
        // reports null and stores the decorated event.
        assertTrue(errors[0] is IllegalArgumentException)
        assertNull(errors[1])
        assertEquals("35", store.take(TransportRoute("cct")).single().metadata["sdk"])
    }

    @Test
    fun lastOfTheTasksConvertsTheItems() {
        val result = SettableFuture.create<Any?>()
        val counter = AtomicInteger()
        val items = ImmutableList.of(item, item)
        // One bitmap future has failed and one is null, yet both items survive conversion, so a
        // missing bitmap does not drop its item.
        val bitmaps = arrayListOf(Futures.immediateFailedFuture<Any>(RuntimeException()), null)
        DispatchTask(15, counter, items, bitmaps, result).run()
        // The counter is shared: the first of two runs leaves the result open, and the second
        // completes it.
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
        // The remote user is not registered yet, so the result is sent empty instead of being
        // looked up.
        assertTrue(unknown.sent && unknown.value == null)

        stub.controllersManager.addController(remote, controller, SessionCommands.Builder().add(50001).add(50004).build(), Player.Commands.EMPTY)
        DispatchTask(16, stub, remote, null, "hub").run()
        // Subscribing records the parent id for this controller; kind 18 with an error result then
        // removes it again.
        assertEquals(setOf("hub"), session.subscriptions[controller])
        DispatchTask(18, session, Futures.immediateFuture(LibraryResult.ofError<Void>(-2)), controller, "hub").run()
        assertEquals(emptySet<String>(), session.subscriptions[controller])

        val known = BrowserResult()
        DispatchTask(17, stub, remote, known, "obd").run()
        // Once the controller is registered, the lookup reaches the session's item callback and
        // converts the media3 item to a legacy browser item.
        assertEquals("obd", (known.value as MediaBrowserCompat.MediaItem).mediaId)
    }

    @Test
    fun releasedSessionDropsConnectsAndResults() {
        val session = session(Futures.immediateFuture(null))
        val connector = ControllerConnector(Handler(Looper.getMainLooper()))
        connector.pendingControllers += controller
        val accepted = ConnectionRequest()
        DispatchTask(27, connector, session, controller, accepted).run()
        // The connection completes on the main looper, so it has to be idled before the result and
        // the pending set are checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(accepted.result is AcceptedConnection && controller !in connector.pendingControllers)

        session.released = true
        val dropped = ConnectionRequest()
        DispatchTask(27, connector, session, controller, dropped).run()
        // A released session drops the request instead of connecting.
        assertTrue(dropped.released)
        val result = SettableFuture.create<Any?>()
        DispatchTask(99, session, result, mediautil.FutureConsumer { error("unused") }, result).run()
        // On a released session the consumer does not run and the result completes with null,
        // whereas on the live session below the same kind of consumer's error fails the future.
        assertNull(result.get())
    }

    @Test
    fun observerColorAndHostKindsHandOnTheirWork() {
        val seen = ArrayList<Any?>()
        DispatchTask(0, ObserverDispatcher(), ObserverEntry { seen += it }, Executor(Runnable::run), ObservedValue(5)).run()
        // Each completer-based future shows the color outcome: a successful apply completes with
        // null, and an applier that throws fails the future with that IllegalStateException as its
        // cause.
        val set = CallbackToFutureAdapter.getFuture<Any?> { DispatchTask(ConfigApplier(ColorApplier { c -> seen += c }), ColorSpaceConstants.HLG_10_BIT, it).run() }
        val failed = CallbackToFutureAdapter.getFuture<Any?> { DispatchTask(OptionsApplier(ColorApplier { error("gl") }), ColorSpaceConstants.HLG_10_BIT, it).run() }
        assertNull(set.get())
        assertTrue(runCatching { failed.get() }.exceptionOrNull()!!.cause is IllegalStateException)
        val host = object : IOnDoneCallback.Stub() {
            override fun onSuccess(response: Bundleable?) { seen += response!!.get() }
            override fun onFailure(response: Bundleable?) { seen += "failure" }
        }
        val owner = object : LifecycleOwner { override val lifecycle = LifecycleRegistry(this).apply { currentState = Lifecycle.State.CREATED } }
        // The host call succeeds with a CREATED lifecycle and reports failure with none, giving
        // template and then failure in order.
        for (lifecycle in listOf(owner.lifecycle, null)) DispatchTask(7, lifecycle, host, "getTemplate", RemoteUtils.HostCall { "template" }).run()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(5, ColorSpaceConstants.HLG_10_BIT, "template", "failure"), seen)
    }

    @Test
    fun outboxEnvelopesAndScreenshotsReachSentry() {
        val outbox = File(RuntimeEnvironment.getApplication().cacheDir, "outbox").apply { mkdirs() }
        // An envelope file: a header line, an item header declaring an event of length 2, then the
        // two-byte payload {}.
        File(outbox, "e1").writeText("{}\n{\"type\":\"event\",\"length\":2}\n{}\n")
        val sent = ArrayList<Any?>()
        val scopes = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IScopes::class.java)) { _, m, a -> if (m.name == "captureEnvelope") sent += a[0]; null } as IScopes
        DispatchTask(11, EnvelopeFileObserverIntegration(), scopes, SentryOptions(), outbox.path).run()
        // One envelope is captured and the outbox file is removed after sending.
        assertTrue(sent.single() is SentryEnvelope && outbox.list()!!.isEmpty())

        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val view = activity.window.decorView.apply { layout(0, 0, 8, 8) }
        val shot = AtomicReference<ByteArray?>()
        val latches = List(2) { CountDownLatch(1) }
        DispatchTask(12, ScreenshotEventProcessor(), shot, activity, latches[0]).run()
        DispatchTask(14, view, Canvas(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)), NoOpLogger.getInstance(), latches[1]).run()
        // Each of the two tasks counts down its own latch once its work is done, and the
        // screenshot bytes are set.
        assertTrue(shot.get()!!.isNotEmpty() && latches.all { it.count == 0L })
        var drawn = 0
        DispatchTask(13, activity.window, activity, Runnable { drawn++ }, BuildInfoProvider()).run()
        view.viewTreeObserver.dispatchOnDraw()
        // A dispatched draw followed by an idle main looper runs the runnable exactly once.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, drawn)
    }

    @Test
    fun failedControllerIsShownAsThePlaybackError() {
        val service = Robolectric.setupService(SzkMediaService::class.java)
        DispatchTask(10, service, Futures.immediateFailedFuture<Any>(IOException("no player")), "video:a", { _: Any -> }).run()
        val state = MediaControllerCompat(RuntimeEnvironment.getApplication(), service.sessionToken!!).playbackState
        // A failed controller future shows on the media session as an error state whose message
        // ends with the exception's message.
        assertEquals(PlaybackStateCompat.STATE_ERROR, state.state)
        assertTrue(state.errorMessage!!.endsWith("no player"))
    }

    @Test
    fun notificationCommandRunsOnTheMainExecutorAndAnUnreadyControllerDropsTheSession() {
        val queued = ArrayList<Runnable>()
        val service = SessionService()
        val notices = NotificationController(service, queued::add)
        val session = MediaSession2("s").also { service.sessions += it }
        val controls = SessionController()
        DispatchTask(notices, session, "like", Bundle.EMPTY, controls).run()
        // The command goes to the executor instead of running at once; running the queued task
        // sends it.
        assertTrue(controls.sentCommands.isEmpty())
        queued.single().run()
        assertEquals("like", controls.sentCommands.single().first)
        val listener = ControllerListener(service, session)
        DispatchTask(21, notices, Futures.immediateFuture(controls), listener, session).run()
        assertEquals(listOf(listener), controls.listeners)
        // A controller that is already available gets the listener added, and the service is
        // notified of the session.
        assertEquals(listOf(session), service.notified)
        DispatchTask(21, notices, SettableFuture.create<Any>(), listener, session).run()
        // A future that never completes counts as unready, and the session is removed from the
        // service.
        assertTrue(service.sessions.isEmpty())
    }

    @Test
    fun liveSessionRunsCommandsConnectsAndPublishesTheQueue() {
        val session = session(Futures.immediateFuture(null))
        val pending = List(2) { SettableFuture.create<Any?>() }
        DispatchTask(22, session, pending[0], controller, b_2({ c: Any? -> (c as ControllerInfo).packageName }, 0)).run()
        DispatchTask(22, session, pending[1], controller, b_2({ _: Any? -> error("gone") }, 0)).run()
        assertEquals("car", pending[0].get())
        // The function given to each task is applied to the controller: its return value completes
        // the future, and its exception fails it.
        assertTrue(runCatching { pending[1].get() }.isFailure)

        var queue: List<MediaSessionCompat.QueueItem>? = null
        val compat = object : MediaSessionCompat(RuntimeEnvironment.getApplication(), "q", null, null, null) {
            override fun setQueue(items: List<QueueItem>?) { queue = items }
        }
        val counter = AtomicInteger()
        val bitmaps = arrayListOf(Futures.immediateFailedFuture<Any>(RuntimeException()), null)
        repeat(2) { DispatchTask(23, QueueBuilder(LegacyStub(compat)), counter, arrayListOf(item, item), bitmaps).run() }
        // After both runs the queue holds both items, with ids taken from their positions 0 and 1,
        // despite the failed and missing bitmaps.
        assertEquals(listOf(0L, 1L), queue!!.map { it.queueId })

        val stub = LibraryServiceStub(session)
        val connected = AtomicReference<Any?>()
        DispatchTask(24, stub, controller, connected, mediautil.ResultConsumer {}).run()
        val remote = RemoteUserInfo("car", 1, 2)
        DispatchTask(25, stub, remote, controller, connected.get()).run()
        // Kind 24 captures the accepted connection and kind 25 registers it under the matching
        // RemoteUserInfo, so the controller can be found by that user.
        assertSame(controller, stub.controllersManager.getController(remote))

        val performed = ArrayList<Any?>()
        DispatchTask(26, session, ControllerCommand { _, c, items -> performed.add(c); performed.add(items) }, controller, listOf(item)).run()
        val result = SettableFuture.create<Any?>()
        DispatchTask(99, session, result, mediautil.FutureConsumer { error("bad future") }, result).run()
        assertEquals(listOf(controller, listOf(item)), performed)
        // Here the consumer does run on the live session, and its error fails the result with
        // IllegalStateException as the cause.
        assertTrue(runCatching { result.get() }.exceptionOrNull()!!.cause is IllegalStateException)
    }

    /**
     * The session answers every item request with the given future and accepts every connection
     * with empty session and player commands.
     */
    private fun session(item: ListenableFuture<*>) = SessionState(RuntimeEnvironment.getApplication(), Any(), object : LibraryCallback {
        override fun onGetItem(session: Any, controller: ControllerInfo, mediaId: String) = item
        override fun onConnect(session: Any, controller: ControllerInfo) = Futures.immediateFuture(AcceptedConnection(SessionCommands.EMPTY, Player.Commands.EMPTY))
    }, null)
}
