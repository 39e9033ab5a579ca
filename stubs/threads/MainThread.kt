/* Stand-in for CameraX's Threads (androidx.camera.core.impl.utils; not on Maven Central). */
package threads

import android.os.Looper

object MainThread {
    /** Throws unless called on the main thread. */
    @JvmStatic
    fun check() {
        check(Looper.getMainLooper().isCurrentThread) { "Not in application's main thread" }
    }
}
