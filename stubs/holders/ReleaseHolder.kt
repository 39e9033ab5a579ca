/*
 * Stand-in for CameraX's video encoder config builder (camera-video, not on Maven Central; R8
 * named it this): set each value, then build.
 */
package holders

import android.util.Size
import cameracore.RecorderListener
import videoconfig.DataSpaceMode
import videoconfig.VideoEncoderConfig

class ReleaseHolder {
    var mimeType: String? = null
    var profile = 0
    var inputTimebase: RecorderListener? = null
    var resolution: Size? = null
    var colorFormat = 0
    var dataSpace: DataSpaceMode? = null
    var frameRate = 0
    var captureFrameRate = 0
    var iFrameInterval = 0
    var bitrate = 0

    fun build(): VideoEncoderConfig = VideoEncoderConfig(mimeType!!, profile, inputTimebase!!, resolution!!, colorFormat,
        dataSpace!!, frameRate, captureFrameRate, iFrameInterval, bitrate)
}
