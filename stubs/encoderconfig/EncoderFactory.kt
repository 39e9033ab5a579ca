/*
 * Stand-ins for CameraX's video encoder setup (camera-video, not on Maven Central): the factory
 * that makes an encoder for a config, the encoder profiles a device offers, and resolve(), which
 * picks the profile offered for the spec's MIME type (none when no profile matches).
 */
package encoderconfig

import java.util.concurrent.Executor
import recorder.ConfigHolder
import videoconfig.VideoEncoderConfig

fun interface EncoderFactory {
    fun create(executor: Executor, config: VideoEncoderConfig): Any

    companion object {
        @JvmStatic
        fun resolve(quality: Any?, config: ConfigHolder, profiles: Any?): MimeInfo {
            val profile = (profiles as List<*>?)?.filterIsInstance<EncoderProfile>()?.firstOrNull { it.mimeType == config.mimeType }
            return MimeInfo(config.mimeType, profile)
        }
    }
}

class MimeInfo(@JvmField val mimeType: String, @JvmField val encoderProfile: EncoderProfile?)

class EncoderProfile(
    @JvmField val mimeType: String,
    @JvmField val profile: Int,
    @JvmField val bitrate: Int,
    @JvmField val frameRate: Int,
    @JvmField val width: Int,
    @JvmField val height: Int,
)
