/*
 * Stand-in for CameraX's encoder-profile video config resolver (camera-video, not on Maven
 * Central; R8-merged under this name and kind): a surface-input config with the profile's codec
 * profile, at the top of the expected frame rate range (the profile's rate when unspecified), its
 * bitrate scaled from the profile's by pixel count and frame rate.
 */
package recording

import android.media.MediaCodecInfo
import android.util.Range
import android.util.Size
import androidx.core.util.Supplier
import cameracore.RecorderListener
import encoderconfig.EncoderProfile
import encoderconfig.SurfaceEncoder
import recorder.ConfigHolder
import videoconfig.DataSpaceMode
import videoconfig.VideoEncoderConfig

class EventRecorder(
    private val mimeType: String,
    private val timebase: RecorderListener,
    private val spec: ConfigHolder.Spec,
    private val resolution: Size,
    private val profile: EncoderProfile,
    private val quality: Any?,
    private val frameRateRange: Range<Int>,
    @JvmField val kind: Int,
) : Supplier<VideoEncoderConfig> {
    override fun get(): VideoEncoderConfig {
        val frameRate = SurfaceEncoder.frameRateOf(frameRateRange, profile.frameRate)
        val pixels = resolution.width.toDouble() * resolution.height / (profile.width.toDouble() * profile.height)
        val bitrate = (profile.bitrate * pixels * frameRate / profile.frameRate).toInt()
        return VideoEncoderConfig(mimeType, profile.profile, timebase, resolution, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface,
            DataSpaceMode.UNSPECIFIED, frameRate, frameRate, spec.iFrameInterval, bitrate)
    }
}
