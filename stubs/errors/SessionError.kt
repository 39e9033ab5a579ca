/*
 * Stand-ins for two pieces of CameraX's capture session (camera-core, not on Maven Central): the
 * task run when a session opening is cancelled, and the future that fails with a session error.
 */
package errors

import futureutil.ErrorFuture

fun interface CancelTask {
    fun run()
}

class SessionError(cause: Throwable) : ErrorFuture(cause, 1)
