/* Stand-in for a session's connect step: the controller stops pending; its request is answered, or released on failure. */
package connect

import androidx.media3.session.MediaSession.ControllerInfo
import cleanup.Releaser
import com.google.common.util.concurrent.FutureCallback
import mediasession.ConnectionRequest
import mediasession.ControllerConnector
import mediasession.SessionState

class ConnectTask(
    private val connector: ControllerConnector,
    private val controller: ControllerInfo,
    private val session: SessionState,
    private val request: ConnectionRequest,
) : FutureCallback<Any?> {
    override fun onSuccess(result: Any?) {
        connector.pendingControllers.remove(controller)
        request.accept(result)
    }

    override fun onFailure(error: Throwable) {
        connector.pendingControllers.remove(controller)
        Releaser.release(request)
    }
}
