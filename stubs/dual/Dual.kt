/*
 * Stand-ins for CameraX's dual-camera processing (androidx.camera.core.processing.concurrent; not on
 * Maven Central): the processor, an output's pair of camera inputs, and the callback that learns
 * whether a linked output got its surface.
 */
package dual

import android.graphics.Rect
import com.google.common.util.concurrent.FutureCallback
import edge.SurfaceEdge

interface DualProcessor

/** One camera's part of an output: crop, rotation, mirroring and format. */
data class OutputPart(val cropRect: Rect, val rotationDegrees: Int, val mirroring: Boolean, val format: Int)

data class OutputPair(val primary: OutputPart, val secondary: OutputPart)

class LinkCallback(val kind: Int, val node: Any, val edge: SurfaceEdge) : FutureCallback<Any?> {
    @Volatile
    var failure: Throwable? = null

    override fun onSuccess(result: Any?) {}

    override fun onFailure(t: Throwable) {
        failure = t
    }
}
