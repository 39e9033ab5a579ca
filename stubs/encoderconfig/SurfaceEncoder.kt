/*
 * Stand-in for CameraX's default video encoder config resolver (camera-video, not on Maven
 * Central): a surface-input config at the requested size, at the top of the expected frame rate
 * range (30 when the range is unspecified), with the spec's bitrate and key frame interval.
 */
package encoderconfig

import android.media.MediaCodecInfo
import android.util.Range
import android.util.Size
import androidx.core.util.Supplier
import cameracore.RecorderListener
import recorder.ConfigHolder
import videoconfig.DataSpaceMode
import videoconfig.VideoEncoderConfig

class SurfaceEncoder(
    private val mimeType: String,
    private val timebase: RecorderListener,
    private val spec: ConfigHolder.Spec,
    private val resolution: Size,
    private val quality: Any?,
    private val frameRateRange: Range<Int>,
) : Supplier<VideoEncoderConfig> {
    override fun get(): VideoEncoderConfig {
        val frameRate = frameRateOf(frameRateRange, 30)
        return VideoEncoderConfig(mimeType, -1, timebase, resolution, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface,
            DataSpaceMode.UNSPECIFIED, frameRate, frameRate, spec.iFrameInterval, spec.bitrate)
    }

    companion object {
        /** The top of the range, or fallback when the range is unspecified (upper 0). */
        @JvmStatic
        fun frameRateOf(range: Range<Int>, fallback: Int): Int = if (range.upper > 0) range.upper else fallback
    }
}
