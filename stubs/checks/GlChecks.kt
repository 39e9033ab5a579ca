/* Stand-in for a camera library's GL checks: a renderer initialized as expected, on its GL thread. */
package checks

import java.util.concurrent.atomic.AtomicBoolean

object GlChecks {
    @JvmStatic
    fun checkFlag(flag: AtomicBoolean, expected: Boolean) {
        check(flag.get() == expected) { if (expected) "OpenGlRenderer is not initialized" else "OpenGlRenderer is already initialized" }
    }

    @JvmStatic
    fun checkThread(thread: Thread) {
        check(Thread.currentThread() === thread) { "Method call must be made on the GL thread" }
    }
}
