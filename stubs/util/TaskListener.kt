/* Stand-in for a futures library's async function: a value in, a future of the result out. */
package util

import com.google.common.util.concurrent.ListenableFuture

interface TaskListener {
    fun apply(p0: Any?): ListenableFuture<*>?
}
