/* Stand-in for a session library's executor that posts to the connector's handler. */
package executors

import java.util.concurrent.Executor
import mediasession.ControllerConnector

class PostingExecutor(private val connector: ControllerConnector, private val kind: Int) : Executor {
    override fun execute(command: Runnable) {
        connector.handler.post(command)
    }
}
