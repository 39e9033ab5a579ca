/* Stand-in for a futures library's executor that runs each task at once on the calling thread. */
package concurrent

import java.util.concurrent.Executor

enum class DirectRunner : Executor {
    INSTANCE;

    override fun execute(command: Runnable) = command.run()
}
