/*
 * Reports the process as completed through the callback API in host.fifth, then gives the caller a
 * successful DownloadResult with status SUCCESS, the file path and no error message.
 */
package app.download.pigeon

import app.download.model.DownloadResult
import app.download.model.DownloadStatus
import app.download.model.ResultCallback
import app.download.model.YoutubeDLCallbackApi
import share.SharePlusHandler

class CompletedCallbackCoroutine(
    val host: SharePlusHandler,
    val processId: String,
    val callback: ResultCallback<DownloadResult>,
    val filePath: String
) : suspend (Any?) -> Unit {
    override suspend fun invoke(scope: Any?) {
        (host.fifth as YoutubeDLCallbackApi).onDownloadStateChanged(processId, "completed", CallbackDispatcher(4))
        // The state notification is sent before this result is built, so Flutter hears "completed"
        // before the caller's callback runs.
        val result = DownloadResult(DownloadStatus.SUCCESS, filePath, null)
        val e = Result.success(result)
        callback(e)
    }
}
