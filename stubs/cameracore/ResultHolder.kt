/*
 * Stand-in for a CameraX holder of a result callback (R8-merged): the callback that gets either an
 * error or the list of results.
 */
package cameracore

class ResultHolder(@JvmField val callback: Callback) {
    interface Callback {
        fun onError(error: Throwable)

        fun onResult(result: List<*>?)
    }
}
