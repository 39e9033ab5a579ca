/* Stand-in for CameraX's CameraXExecutors (androidx.camera.core.impl.utils.executor; not on Maven Central). */
package executors

import android.os.Handler
import android.os.Looper
import executor.IoExecutor
import java.util.concurrent.Executor

object CameraExecutors {
    private val io = IoExecutor()
    private val main = Executor { command -> if (Looper.myLooper() == Looper.getMainLooper()) command.run() else Handler(Looper.getMainLooper()).post(command) }

    @JvmStatic
    fun ioExecutor(): IoExecutor = io

    /** Runs on the main thread: at once when already there. */
    @JvmStatic
    fun mainThreadExecutor(): Executor = main
}
