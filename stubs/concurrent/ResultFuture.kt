// The name under which CameraX's future helpers return Guava's ListenableFuture.
package concurrent

import com.google.common.util.concurrent.ListenableFuture

typealias ResultFuture = ListenableFuture<*>
