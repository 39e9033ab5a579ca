/* Stand-in for CameraX's audio source: the executor its work runs on, and whether it was released. */
package audio

import java.util.concurrent.Executor

class AudioSourceHolder(val executor: Executor) {
    var released = false
        private set

    fun release() {
        released = true
    }
}
