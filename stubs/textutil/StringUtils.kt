/*
 * Stand-in for concurrent-futures' CallbackToFutureAdapter (Google Maven only; R8-merged under
 * this name): toFuture hands a new future to the resolver, which completes it now or later; a
 * resolver that throws fails the future.
 */
package textutil

import futures.CompleterFuture

object StringUtils {
    fun interface Resolver {
        fun attach(completer: CompleterFuture): Any?
    }

    @JvmStatic
    fun toFuture(resolver: Resolver): CompleterFuture {
        val future = CompleterFuture()
        try {
            resolver.attach(future)
        } catch (failure: Throwable) {
            future.setException(failure)
        }
        return future
    }
}
