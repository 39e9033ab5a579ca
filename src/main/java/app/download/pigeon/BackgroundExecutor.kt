package app.download.pigeon

import android.content.Context

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

/**
 * Holds a main-thread coroutine scope and a single-thread executor
 */
class BackgroundExecutor(val context: Context) {
    val scope = CoroutineScope(Dispatchers.Main)
    /**
     * One worker thread: submitted tasks run one at a time, in submission order.
     */
    val executor: ExecutorService = Executors.newSingleThreadExecutor()
}
