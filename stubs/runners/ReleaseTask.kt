/* Stand-in for CameraX's audio source task. Kind 3: release the source, then complete the completer. */
package runners

import androidx.concurrent.futures.CallbackToFutureAdapter
import audio.AudioSourceHolder

class ReleaseTask(val kind: Int, val source: Any?, val completer: CallbackToFutureAdapter.Completer<Any?>) : Runnable {
    override fun run() {
        (source as AudioSourceHolder).release()
        completer.set(null)
    }
}
