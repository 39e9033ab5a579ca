// Stand-in for concurrent-futures' callback adapter: a future that the resolver's completer settles.
package futurewrap

import com.google.common.util.concurrent.ListenableFuture
import com.google.common.util.concurrent.SettableFuture
import futures.Completer
import futures.CompleterResolver

object FutureSupport {
    fun wrap(resolver: CompleterResolver): ListenableFuture<*> {
        val future = SettableFuture.create<Any>()
        try {
            resolver.attach(Completer(future))
        } catch (e: Exception) {
            future.setException(e)
        }
        return future
    }
}
