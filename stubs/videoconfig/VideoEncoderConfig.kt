/*
 * Stand-ins for CameraX's video encoder config (camera-video, not on Maven Central): the values an
 * encoder is set up with, the color data space among them (UNSPECIFIED lets the codec choose,
 * STANDARD is BT.709 SDR, limited range), the encoder controller told of encoder errors and the
 * error it is told.
 */
package videoconfig

import android.media.MediaFormat
import android.util.Size
import cameracore.RecorderListener

data class VideoEncoderConfig(
    val mimeType: String,
    val profile: Int,
    val inputTimebase: RecorderListener,
    val resolution: Size,
    val colorFormat: Int,
    val dataSpace: DataSpaceMode,
    val frameRate: Int,
    val captureFrameRate: Int,
    val iFrameInterval: Int,
    val bitrate: Int,
)

data class DataSpaceMode(val standard: Int, val transfer: Int, val range: Int) {
    companion object {
        @JvmField
        val UNSPECIFIED = DataSpaceMode(0, 0, 0)

        @JvmField
        val STANDARD = DataSpaceMode(MediaFormat.COLOR_STANDARD_BT709, MediaFormat.COLOR_TRANSFER_SDR_VIDEO, MediaFormat.COLOR_RANGE_LIMITED)
    }
}

fun interface EncoderController {
    fun reportError(error: ErrorResult)
}

class ErrorResult(message: String?, cause: Throwable?) : Exception(message, cause)
