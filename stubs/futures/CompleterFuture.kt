/*
 * Stand-ins for the completable futures of CameraX and concurrent-futures (Google Maven only), on
 * Guava's SettableFuture: a future its owner completes with a value, a failure, another future or
 * a cancellation. state is the cancellation record once the future is cancelled, else null.
 */
package futures

import com.google.common.util.concurrent.ForwardingListenableFuture
import com.google.common.util.concurrent.ListenableFuture
import com.google.common.util.concurrent.SettableFuture

abstract class BaseFuture : ForwardingListenableFuture<Any?>() {
    protected val inner: SettableFuture<Any?> = SettableFuture.create()

    override fun delegate(): SettableFuture<Any?> = inner

    fun set(value: Any?): Boolean = inner.set(value)

    fun setException(throwable: Throwable): Boolean = inner.setException(throwable)
}

open class CompleterFuture : BaseFuture() {
    fun setFuture(future: ListenableFuture<*>): Boolean = inner.setFuture(future)

    val state: Any?
        get() = if (isCancelled) CancelledFuture() else null
}

class CancelledFuture

fun interface TransformFunction {
    fun apply(input: Any?): Any?
}
