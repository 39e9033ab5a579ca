/*
 * Stand-in for the resolver that makes a video encoder session's encoder (camera-video, not on
 * Maven Central; R8-merged under this name and kind): the factory makes the encoder for the
 * config, the surface request is serviced, the session becomes READY and its ready future and
 * this one complete with the encoder. A failure fails this future.
 */
package lambdas

import androidx.concurrent.futures.CallbackToFutureAdapter
import camera.SurfaceRequestHandle
import encoder.EncoderSession
import videoconfig.VideoEncoderConfig

class LambdaHolder(
    private val session: EncoderSession,
    private val request: SurfaceRequestHandle,
    private val config: VideoEncoderConfig,
    @JvmField val kind: Int,
) : CallbackToFutureAdapter.Resolver<Any?> {
    override fun attachCompleter(completer: CallbackToFutureAdapter.Completer<Any?>): Any? {
        session.encoderExecutor.execute {
            try {
                val encoder = session.encoderFactory.create(session.encoderExecutor, config)
                session.encoder = encoder
                request.markServiced()
                session.state = 4
                session.readyCompleter?.set(encoder)
                completer.set(encoder)
            } catch (failure: Throwable) {
                completer.setException(failure)
            }
        }
        return "ConfigureVideoEncoderFuture $session"
    }
}
