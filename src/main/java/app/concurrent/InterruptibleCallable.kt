package app.concurrent

import com.google.common.util.concurrent.AsyncCallable
import com.google.common.util.concurrent.ListenableFuture

/** Runs the callable once for the task: the task follows the future it returns, or fails with its error. */
class InterruptibleCallable(val task: TrustedFutureTask<Any?>, val callable: AsyncCallable<*>) : Runnable {
    @Suppress("UNCHECKED_CAST")
    override fun run() {
        if (task.isDone) return
        try {
            task.complete(callable.call() as ListenableFuture<Any>)
        } catch (error: Throwable) {
            task.fail(error)
        }
    }
}
