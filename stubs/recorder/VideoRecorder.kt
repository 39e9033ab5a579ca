/*
 * Stand-ins for CameraX's video Recorder (camera-video, not on Maven Central): the recorder, its
 * state (executors, media spec, encoder profiles, the current encoder session and what it made),
 * the video part of its media spec, the resolvers that keep a session's ready and release
 * completers (kind 0 and 1), and the capture callback of a surface update.
 */
package recorder

import androidx.concurrent.futures.CallbackToFutureAdapter
import encoder.EncoderSession
import encoderconfig.EncoderFactory
import java.util.concurrent.Executor
import videoconfig.VideoEncoderConfig

class VideoRecorder(@JvmField val recorder: VideoRecordingState)

class VideoRecordingState(
    @JvmField val encoderFactory: EncoderFactory,
    @JvmField val executor: Executor,
    @JvmField val encoderExecutor: Executor,
    @JvmField val mediaSpec: MediaSpec,
    @JvmField val encoderProfiles: List<*>?,
    @JvmField val quirkEnabled: Boolean,
) {
    @JvmField
    var encoderSession = EncoderSession(encoderFactory, executor, encoderExecutor)

    @JvmField
    var encoderConfig: VideoEncoderConfig? = null

    @JvmField
    var encoder: Any? = null

    @JvmField
    var setupError: Throwable? = null

    /** Whether an in-progress recording lets the encoder be set up anew. */
    @JvmField
    var reconfigurable = true

    fun canReconfigure(): Boolean = reconfigurable

    companion object {
        @JvmStatic
        fun videoSpecOf(mediaSpec: Any?): Any? = (mediaSpec as MediaSpec).videoSpec
    }
}

class MediaSpec(@JvmField val videoSpec: ConfigHolder)

class ConfigHolder(@JvmField val mimeType: String, @JvmField val spec: Spec) {
    class Spec(@JvmField val bitrate: Int, @JvmField val iFrameInterval: Int)
}

class FutureCallback(private val session: EncoderSession, private val kind: Int) : CallbackToFutureAdapter.Resolver<Any?> {
    override fun attachCompleter(completer: CallbackToFutureAdapter.Completer<Any?>): Any? {
        if (kind == 0) session.readyCompleter = completer else session.releaseCompleter = completer
        return if (kind == 0) "ReadyToReleaseFuture $session" else "ReleasedFuture $session"
    }
}

interface RecorderSurface
