/* Stand-in for CameraX's executors: the default one posts each task to the main thread. */
package executors

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor

object ExecutorUtil {
    private val main by lazy { Handler(Looper.getMainLooper()) }

    @JvmStatic
    fun defaultExecutor(): Executor = Executor { main.post(it) }
}
