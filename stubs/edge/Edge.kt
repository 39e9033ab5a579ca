/*
 * Stand-ins for CameraX's processing edges (not on Maven Central): an edge that hands what it gets
 * to its listener, a surface edge with its stream spec and output, and the function that links an
 * output's surface to the dual-camera inputs.
 */
package edge

import android.util.Size
import base.CameraInputInfo
import com.google.common.util.concurrent.AsyncFunction
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture

class Edge {
    var listener: Any? = null
}

class StreamSpec(val resolution: Size)

/** The output a surface edge gives: its surface, once there. */
class SurfaceOutput(private val surface: ListenableFuture<Any>) {
    fun futureSurface(): ListenableFuture<Any> = surface
}

class SurfaceEdge(val streamSpec: StreamSpec, val hasCameraTransform: Boolean, val surfaceOutput: SurfaceOutput) {
    var linked = false
    var closed = false

    fun checkNotClosed() {
        check(!closed) { "Edge is already closed." }
    }
}

/** Links the surface to the edge: the result holds both inputs' geometry and the format. */
class LinkFunction(
    val edge: SurfaceEdge,
    val output: SurfaceOutput,
    val format: Int,
    val primary: CameraInputInfo,
    val secondary: CameraInputInfo,
) : AsyncFunction<Any, Any> {
    override fun apply(surface: Any): ListenableFuture<Any> = Futures.immediateFuture(listOf(surface, primary, secondary, format))
}
