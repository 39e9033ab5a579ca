/* Stand-in for CameraX's video capture as its stream update sees it: the session config being built. */
package video

class VideoCaptureHolder(val sessionBuilder: SessionBuilder) {
    /** The session's tag bundle and its capture callbacks, in order of adding. */
    class SessionBuilder(val tagBundle: Any) {
        val callbacks = ArrayList<Any?>()

        fun addCallback(callback: Any?) {
            callbacks.add(callback)
        }
    }
}
