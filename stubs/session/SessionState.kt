/*
 * Stand-in for media3-session's library session internals (androidx.media3.session; package-private
 * there, so not reachable from the served AAR): the session and its callback as a request sees them,
 * the parents each browser subscribed to, the executor that completes requests, and what runs when a
 * get-item or unsubscribe request completes.
 */
package session

import androidx.media3.session.LibraryResult
import androidx.media3.session.MediaLibraryService.MediaLibrarySession
import androidx.media3.session.MediaSession.ControllerInfo
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executor
import java.util.concurrent.Future

class SessionState(val session: MediaLibrarySession, val callback: MediaLibrarySession.Callback) {
    /** The browsers subscribed to each parent id. */
    val subscriptions = ConcurrentHashMap<String, MutableSet<ControllerInfo>>()

    /** The controller the callback is told of: the caller itself here. */
    fun controllerOf(controller: ControllerInfo): ControllerInfo = controller
}

/** Handles one library request of a controller. */
interface RequestHandler {
    fun handleRequest(task: SessionState, manager: ControllerInfo, action: Int): Any
}

/** Runs a request's completion on the calling thread. */
class SessionExecutor(val task: SessionState, val kind: Int) : Executor {
    override fun execute(command: Runnable) = command.run()
}

/** Checks a completed get-item result: a success must hold an item. */
class SessionResultRunnable(val task: SessionState, val future: Future<*>, val manager: ControllerInfo, val kind: Int) : Runnable {
    override fun run() {
        val result = future.get() as LibraryResult<*>? ?: throw IllegalStateException("null result")
        check(result.resultCode != LibraryResult.RESULT_SUCCESS || result.value != null) { "a successful result holds no item" }
    }
}
