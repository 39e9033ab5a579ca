// Stand-in for CameraX's asynchronous function: maps an input to a future.
package futureutil

import concurrent.ResultFuture

interface AsyncTransform {
    fun apply(input: Any?): ResultFuture
}
