/* Stand-in for CameraX's IoExecutor (not on Maven Central): a small pool for blocking work. */
package executor

import java.util.concurrent.Executor
import java.util.concurrent.Executors

class IoExecutor : Executor {
    private val pool = Executors.newCachedThreadPool()

    override fun execute(command: Runnable) = pool.execute(command)
}
