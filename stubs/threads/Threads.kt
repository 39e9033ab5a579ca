/* Stand-in for CameraX's Threads (androidx.camera.core.impl.utils; not on Maven Central). */
package threads

import android.os.Looper

object Threads {
    /** Whether the caller runs on the main thread. */
    @JvmStatic
    fun isMainThread(): Boolean = Looper.getMainLooper().isCurrentThread

    /** Throws unless called on the main thread. */
    @JvmStatic
    fun checkMainThread() {
        check(isMainThread()) { "Not in application's main thread" }
    }
}
