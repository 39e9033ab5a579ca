/* Stand-ins for a media library's utilities: async future transforms, device text, consumers. */
package mediautil

import android.os.Build
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture
import com.google.common.util.concurrent.MoreExecutors
import com.google.common.util.concurrent.SettableFuture
import java.util.concurrent.ExecutionException

object MediaUtil {
    @JvmField
    val DEVICE_DEBUG_INFO = "${Build.DEVICE}, ${Build.MODEL}, ${Build.MANUFACTURER}, ${Build.VERSION.SDK_INT}"

    /** When input is done, function's future for its value; input's failure is passed on. */
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun transformFutureAsync(input: ListenableFuture<*>, function: (Any?) -> ListenableFuture<*>): SettableFuture<*> {
        val output = SettableFuture.create<Any?>()
        input.addListener({
            try {
                output.setFuture(function(Futures.getDone(input)) as ListenableFuture<Any?>)
            } catch (e: ExecutionException) {
                output.setException(e.cause ?: e)
            } catch (e: Throwable) {
                output.setException(e)
            }
        }, MoreExecutors.directExecutor())
        return output
    }
}

fun interface FutureConsumer {
    fun accept(future: ListenableFuture<*>)
}

fun interface ResultConsumer {
    fun accept(result: Any?)
}
