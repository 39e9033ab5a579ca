/*
 * Stand-in for CameraX video capture's stream update callback: the first capture result that
 * carries the completer's hash under the stream update tag completes it, unless it was cancelled.
 */
package streams

import androidx.concurrent.futures.CallbackToFutureAdapter
import java.util.concurrent.atomic.AtomicBoolean
import recorder.RecorderSurface
import video.VideoCaptureHolder

class StreamUpdater(
    val cancelled: AtomicBoolean,
    val completer: CallbackToFutureAdapter.Completer<Any?>,
    val holder: VideoCaptureHolder,
) : RecorderSurface {
    fun onCaptureCompleted(tags: Map<String, Any?>) {
        if (cancelled.get()) return
        if (tags["androidx.camera.video.VideoCapture.streamUpdate"] == completer.hashCode()) completer.set(null)
    }
}
