/*
 * Stand-in for CameraX's public camera info (camera-core, not on Maven Central): the live state of
 * one camera, which observers follow.
 */
package camera

import androidx.lifecycle.LiveData

interface CameraInfo {
    fun stateData(): LiveData<*>?
}
