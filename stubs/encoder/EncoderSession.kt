/*
 * Stand-in for CameraX's video encoder session (camera-video, not on Maven Central): one encoder
 * made for one surface request. state is stored as ordinal + 1 of NOT_INITIALIZED, INITIALIZING,
 * PENDING_RELEASE, READY, RELEASED; the ready and release futures complete through the completers
 * their resolvers keep.
 */
package encoder

import androidx.concurrent.futures.CallbackToFutureAdapter
import camera.SurfaceRequestHandle
import com.google.common.util.concurrent.ListenableFuture
import encoderconfig.EncoderFactory
import java.util.concurrent.Executor

class EncoderSession(
    @JvmField val encoderFactory: EncoderFactory,
    @JvmField val executor: Executor,
    @JvmField val encoderExecutor: Executor,
) {
    @JvmField
    @Volatile
    var state = 1

    @JvmField
    var surfaceRequest: SurfaceRequestHandle? = null

    @JvmField
    var encoder: Any? = null

    @JvmField
    var readyFuture: ListenableFuture<*>? = null

    @JvmField
    var releaseFuture: ListenableFuture<*>? = null

    @JvmField
    var readyCompleter: CallbackToFutureAdapter.Completer<Any?>? = null

    @JvmField
    var releaseCompleter: CallbackToFutureAdapter.Completer<Any?>? = null

    override fun toString(): String = "VideoEncoderSession@" + Integer.toHexString(hashCode())
}
