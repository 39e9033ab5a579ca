/*
 * Stand-in for CameraX's immediate future (camera-core, not on Maven Central; its variants are
 * R8-merged under kind): a future that has already failed with cause.
 */
package futureutil

import com.google.common.util.concurrent.AbstractFuture

open class ErrorFuture(cause: Throwable, @JvmField val kind: Int) : AbstractFuture<Any>() {
    init {
        setException(cause)
    }
}
