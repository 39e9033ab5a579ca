/* Stand-ins for small task types: a callback that keeps a result and tells a consumer, and a pending task. */
package tasks

import com.google.common.util.concurrent.FutureCallback
import java.util.concurrent.atomic.AtomicReference
import mediautil.ResultConsumer

/** Keeps the result (null on failure) in the reference, then tells the consumer. */
class CallbackTask(private val kind: Int, private val reference: AtomicReference<*>, private val consumer: ResultConsumer) : FutureCallback<Any?> {
    @Suppress("UNCHECKED_CAST")
    override fun onSuccess(result: Any?) {
        (reference as AtomicReference<Any?>).set(result)
        consumer.accept(result)
    }

    @Suppress("UNCHECKED_CAST")
    override fun onFailure(error: Throwable) {
        (reference as AtomicReference<Any?>).set(null)
        consumer.accept(null)
    }
}

fun interface PendingTask {
    fun run()
}
