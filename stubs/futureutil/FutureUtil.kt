// Stand-in for CameraX's future helpers: a future whose cancellation does not reach its source.
package futureutil

import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture
import concurrent.ResultFuture

object FutureUtil {
    fun immediate(future: ListenableFuture<*>): ResultFuture = Futures.nonCancellationPropagating(future)
}
