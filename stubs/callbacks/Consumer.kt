/*
 * Stand-in for a CameraX future callback (camera-video, not on Maven Central; R8-merged under
 * this name and kind). Kind 28 follows the making of a session's encoder: when it fails the
 * session is RELEASED and its release future completes.
 */
package callbacks

import com.google.common.util.concurrent.FutureCallback
import encoder.EncoderSession

class Consumer(@JvmField val first: Any?, @JvmField val kind: Int) : FutureCallback<Any?> {
    override fun onSuccess(result: Any?) {}

    override fun onFailure(t: Throwable) {
        if (kind == 28) {
            val session = first as EncoderSession
            session.state = 5
            session.releaseCompleter?.set(null)
        }
    }
}
