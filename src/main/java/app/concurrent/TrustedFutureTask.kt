package app.concurrent

import com.google.common.util.concurrent.AbstractFuture
import com.google.common.util.concurrent.ListenableFuture

/** A future completed by its task when the task is run, for example from a handler. */
class TrustedFutureTask<V> : AbstractFuture<V>(), Runnable {
    var task: InterruptibleCallable? = null

    override fun run() {
        task?.run()
    }

    fun complete(future: ListenableFuture<out V & Any>): Boolean = setFuture(future)

    fun fail(throwable: Throwable): Boolean = setException(throwable)
}
