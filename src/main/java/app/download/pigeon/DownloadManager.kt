package app.download.pigeon

import android.content.Context
import android.os.Handler
import android.os.Looper

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

/**
 * Holds the context, coroutine scope and main-thread handler used to initialize the download libraries
 */
class DownloadManager(val context: Context) {
    
    /**
     * Volatile so a value written on one thread is visible to readers on other threads.
     */
    @Volatile
    var initialized: Boolean = false

    // Coroutine scope for async operations
    val scope = CoroutineScope(Dispatchers.Main)
    
    // Handler for posting callbacks to main thread
    val handler = Handler(Looper.getMainLooper())

    companion object {
        // Closes the resource, rethrowing any failure as a RuntimeException
        @JvmStatic
        fun closeQuietly(closeable: AutoCloseable?) {
            // A null closeable does nothing; only Exception is wrapped, other Throwables pass
            // through unwrapped.
            if (closeable != null) {
                try {
                    closeable.close()
                } catch (e: Exception) {
                    throw RuntimeException(e)
                }
            }
        }
    }
}
