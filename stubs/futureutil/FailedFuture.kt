// Stand-in for CameraX's immediate failed future: already done with the given error. The kind is
// the merged class's variant (1: a plain failed future).
package futureutil

import com.google.common.util.concurrent.AbstractFuture

class FailedFuture(cause: Throwable, val kind: Int) : AbstractFuture<Any>() {
    init {
        setException(cause)
    }
}
