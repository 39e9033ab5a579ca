/*
 * Stand-in for media3-session's unsubscribe completion (package-private there): once the callback
 * has answered, the browser no longer follows the parent.
 */
package runnables

import androidx.media3.session.MediaSession.ControllerInfo
import session.SessionState

class UnsubscribeRunnable(val task: SessionState, val manager: ControllerInfo, val parentId: String, val kind: Int) : Runnable {
    override fun run() {
        task.subscriptions[parentId]?.remove(manager)
    }
}
