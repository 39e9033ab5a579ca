/*
 * Stand-in for a CameraX callback class (camera-video, not on Maven Central; its callbacks are
 * R8-merged under this name and kind). Kind 18 follows the configuring of a recorder's encoder
 * session: the encoder it gives becomes the recorder's while that session is still the
 * recorder's, and a failure is kept as the recorder's setup error.
 */
package session

import com.google.common.util.concurrent.FutureCallback
import recorder.VideoRecorder

class ConnectionSettings(@JvmField val kind: Int, @JvmField val first: Any?, @JvmField val second: Any?) : FutureCallback<Any?> {
    override fun onSuccess(result: Any?) {
        if (kind == 18) {
            val state = (first as VideoRecorder).recorder
            if (state.encoderSession === second && result != null) state.encoder = result
        }
    }

    override fun onFailure(t: Throwable) {
        if (kind == 18) (first as VideoRecorder).recorder.setupError = t
    }
}
