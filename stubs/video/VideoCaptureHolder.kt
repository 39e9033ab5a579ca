/*
 * Stand-in for CameraX's video capture as its stream update sees it: the session config being
 * built, whose capture callbacks a cancelled stream update leaves again.
 */
package video

import cameracore.ListHolder
import cameracore.SurfaceListHolder

class VideoCaptureHolder(val sessionBuilder: SessionBuilder) : SurfaceListHolder(sessionBuilder.captureConfig, sessionBuilder.sessionCallbacks) {
    /** The session's tag bundle and its capture callbacks, in order of adding. */
    class SessionBuilder(val tagBundle: Any) {
        /** A callback is added to the repeating capture config and to the session alike. */
        val captureConfig = ListHolder.Parent()
        val sessionCallbacks = LinkedHashSet<Any?>()
        val callbacks: List<Any?> get() = captureConfig.surfaces

        fun addCallback(callback: Any?) {
            captureConfig.surfaces.add(callback)
            sessionCallbacks.add(callback)
        }
    }
}
