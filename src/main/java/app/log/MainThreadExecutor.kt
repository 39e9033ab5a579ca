package app.log

import android.os.Handler
import android.os.Looper

/** Runs work on the main thread: at once when called there, else posted to it. */
object MainThreadExecutor {
    @JvmStatic
    fun execute(command: Runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) command.run() else Handler(Looper.getMainLooper()).post(command)
    }
}
