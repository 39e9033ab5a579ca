/* Stand-in for a session library's release helper: drops a connection request that will not be answered. */
package cleanup

import mediasession.ConnectionRequest

object Releaser {
    @JvmStatic
    fun release(request: ConnectionRequest) = request.release()
}
