/* Stand-in for CameraX's CameraCaptureCallbacks (not on Maven Central). */
package pipeline

import common.CaptureCallback

object Callbacks {
    /** One callback that stands for all the given ones, in order. */
    class Combined(val callbacks: List<CaptureCallback>) : CaptureCallback

    @JvmStatic
    fun combine(vararg callbacks: CaptureCallback): CaptureCallback = Combined(callbacks.toList())
}
