/*
 * Stand-ins for a media session library's internals (not public in the served library): the
 * library session and its stubs, controllers, notifications and connections. Small and in memory:
 * subscriptions and controllers are kept in maps; the app's callback answers items and connects.
 */
package mediasession

import android.content.Context
import android.os.Bundle
import android.os.Handler
import androidx.media3.common.Player
import androidx.media3.session.MediaLibraryService.LibraryParams
import androidx.media3.session.MediaSession.ControllerInfo
import androidx.media3.session.SessionCommands
import androidx.media3.session.legacy.MediaSessionCompat
import androidx.media3.session.legacy.MediaSessionManager.RemoteUserInfo
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture
import io.sentry.android.replay.capture.b_2
import java.util.concurrent.CancellationException
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executor

/** What the app answers for its library session. */
interface LibraryCallback {
    fun onGetItem(session: Any, controller: ControllerInfo, mediaId: String): ListenableFuture<*>

    fun onConnect(session: Any, controller: ControllerInfo): ListenableFuture<*>
}

open class SessionState(val context: Context, val instance: Any, val callback: LibraryCallback, val playerWrapper: Any?) {
    val subscriptions = HashMap<ControllerInfo, MutableSet<String>>()
    @Volatile
    var released = false

    fun isReleased(): Boolean = released

    fun resolveControllerInfo(controller: ControllerInfo): ControllerInfo = controller

    fun subscribe(controller: ControllerInfo, parentId: String, params: LibraryParams?) {
        subscriptions.getOrPut(controller) { LinkedHashSet() }.add(parentId)
    }

    fun unsubscribe(controller: ControllerInfo, parentId: String) {
        subscriptions[controller]?.remove(parentId)
    }

    fun dispatchCommand(controller: ControllerInfo, command: b_2): Any? = command.apply(controller)

    /** A command may need the player: an idle one is prepared first. */
    fun prepareForCommand() {
        val player = playerWrapper as? Player ?: return
        if (player.playbackState == Player.STATE_IDLE) player.prepare()
    }

    fun connectController(controller: ControllerInfo): ListenableFuture<*> = callback.onConnect(instance, controller)

    companion object {
        /** The result of a done future; null when it failed or was cancelled. */
        @JvmStatic
        fun getLibraryResult(future: ListenableFuture<*>): Any? = try {
            Futures.getDone(future)
        } catch (e: ExecutionException) {
            null
        } catch (e: CancellationException) {
            null
        }
    }
}

/** The controllers connected to a session, with the commands each may send. */
class ConnectedControllers {
    private val controllers = HashMap<RemoteUserInfo, ControllerInfo>()
    private val commands = HashMap<ControllerInfo, SessionCommands>()

    fun addController(remoteUserInfo: RemoteUserInfo, controller: ControllerInfo, sessionCommands: SessionCommands, playerCommands: Player.Commands) {
        controllers[remoteUserInfo] = controller
        commands[controller] = sessionCommands
    }

    fun getController(remoteUserInfo: RemoteUserInfo): ControllerInfo? = controllers[remoteUserInfo]

    fun isCommandAvailable(controller: ControllerInfo, commandCode: Int): Boolean = commands[controller]?.contains(commandCode) == true
}

/** The legacy browser service's side of a library session. */
class LibraryServiceStub(val librarySession: SessionState, val controllersManager: ConnectedControllers = ConnectedControllers()) {
    val sessionImpl: SessionState get() = librarySession
}

/** A connection the session accepted, with the commands it grants. */
class AcceptedConnection(val sessionCommands: SessionCommands, val playerCommands: Player.Commands)

/** A controller's pending connection: accept answers it, release drops it. */
class ConnectionRequest {
    var result: Any? = null
        private set
    var released = false
        private set

    fun accept(result: Any?) {
        this.result = result
    }

    fun release() {
        released = true
    }
}

/** Connects controllers; those still waiting are pending. */
class ControllerConnector(val handler: Handler) {
    val pendingControllers: MutableSet<ControllerInfo> = LinkedHashSet()
}

fun interface ControllerCommand {
    fun perform(player: Any?, controller: ControllerInfo, items: List<*>)
}

/** Checks the item a get-item call answered: a successful result carries an item with an id. */
class LibraryResultTask(private val session: SessionState, private val future: ListenableFuture<*>, private val controller: ControllerInfo, private val kind: Int) : Runnable {
    override fun run() {
        val result = SessionState.getLibraryResult(future) as androidx.media3.session.LibraryResult<*>? ?: return
        if (result.resultCode == 0) {
            val item = result.value as? androidx.media3.common.MediaItem
            if (item == null || item.mediaId.isEmpty()) android.util.Log.w("MediaLibrarySessionImpl", "onGetItem() returned an item without id", IllegalStateException("Invalid item"))
        }
    }
}

/** Runs the session's work on the calling thread. */
class SessionExecutor(private val session: SessionState, private val kind: Int) : Executor {
    override fun execute(command: Runnable) = command.run()
}

/** Turns a get-item result into the legacy browser's item: null for a failure or no item. */
class StubTransform(private val stub: LibraryServiceStub, private val kind: Int) : (Any?) -> ListenableFuture<*> {
    override fun invoke(input: Any?): ListenableFuture<*> {
        val result = input as androidx.media3.session.LibraryResult<*>?
        val item = result?.takeIf { it.resultCode == 0 }?.value as? androidx.media3.common.MediaItem
        return Futures.immediateFuture(item?.let { MediaConversions.toBrowserItem(it, null) })
    }
}

/** Sends the transformed result to the browser: null when it failed. */
class ResultSenderTask(private val future: ListenableFuture<*>, private val result: compat.BrowserResult, private val kind: Int) : Runnable {
    override fun run() {
        result.sendResult(SessionState.getLibraryResult(future))
    }
}

/** A session as the notification side sees it; active while its player has something to show. */
class MediaSession2(val id: String, var active: Boolean = true)

/** The media session service's notification part. */
open class SessionService {
    val sessions = LinkedHashSet<MediaSession2>()
    val notified = ArrayList<MediaSession2>()

    fun removeSession(session: MediaSession2) {
        sessions.remove(session)
    }

    fun onUpdateNotificationInternal(session: MediaSession2, startInForegroundRequired: Boolean): Boolean {
        notified += session
        return true
    }
}

class NotificationController(val service: SessionService, val mainExecutor: Executor) {
    fun shouldShowNotification(session: MediaSession2): Boolean = session.active
}

/** Listens to a session's controller for the notification. */
class ControllerListener(val service: SessionService, val session: MediaSession2)

/** A controller of a session, as the notification uses it. */
open class SessionController {
    val listeners = ArrayList<ControllerListener>()
    val sentCommands = ArrayList<Pair<String, Bundle>>()

    fun addControllerListener(listener: ControllerListener) {
        listeners += listener
    }

    open fun sendCustomCommand(commandName: String, args: Bundle) {
        sentCommands += commandName to args
    }
}

typealias ControllerFuture = ListenableFuture<*>

/** The legacy session's side: setQueue publishes a queue on the compat session. */
class LegacyStub(val sessionCompat: MediaSessionCompat) {
    companion object {
        @JvmStatic
        fun setQueue(sessionCompat: MediaSessionCompat, queue: List<MediaSessionCompat.QueueItem>) = sessionCompat.setQueue(queue)
    }
}
