/*
 * Receives progress updates for one process and passes each one on only while the shared map in
 * host.fourth marks that process as running; each forwarded update launches a ProgressLogCoroutine
 * on the scope held in host.second.
 */
package app.download.pigeon

import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import share.SharePlusHandler

class DownloadProgressHandler(
    val host: SharePlusHandler,
    val processId: String
) : Function3<Float, Long, String, Unit> {
    override fun invoke(progress: Float, downloadedBytes: Long, line: String) {
        @Suppress("UNCHECKED_CAST")
        val running = host.fourth as ConcurrentHashMap<String, Boolean>
        // A missing entry or a false entry drops the update silently.
        if (running[processId] == true) {
            (host.second as CoroutineScope).launch(block = ProgressLogCoroutine(host, processId, progress, downloadedBytes, line))
        }
    }
}
