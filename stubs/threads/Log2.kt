/*
 * Stand-in for CameraX's thread helper (camera-core, not on Maven Central; R8-merged under this
 * name): whether the caller runs on the main thread.
 */
package threads

import android.os.Looper

object Log2 {
    @JvmStatic
    fun isMainThread(): Boolean = Looper.getMainLooper().isCurrentThread
}
