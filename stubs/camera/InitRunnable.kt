// Stand-in for CameraX's initialisation step run on the camera executor: there is no camera
// hardware to open, so it records the time taken since the start and completes the init future.
package camera

import android.content.Context
import android.os.SystemClock
import androidx.concurrent.futures.CallbackToFutureAdapter.Completer
import java.util.concurrent.Executor

class InitRunnable(
    val initializer: CameraInitializer,
    val context: Context,
    val executor: Executor,
    val attempt: Int,
    val completer: Completer<Any?>,
    val startMs: Long,
) : Runnable {
    override fun run() {
        initializer.initTimeMs = SystemClock.elapsedRealtime() - startMs
        completer.set(null)
    }
}
