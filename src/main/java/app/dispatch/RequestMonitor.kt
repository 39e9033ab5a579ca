package app.dispatch

import com.google.common.util.concurrent.ListenableFuture

/**
 * The capture requests of a camera session still in flight; each leaves the list once its future
 * is done.
 */
class RequestMonitor {
    @JvmField
    val requests: MutableList<ListenableFuture<*>> = java.util.concurrent.CopyOnWriteArrayList()
}
