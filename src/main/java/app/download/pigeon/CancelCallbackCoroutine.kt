/*
 * Reports the process as cancelled through the callback API stored in host.fifth, then completes
 * the caller's Boolean callback with success true.
 */
package app.download.pigeon

import app.download.model.ResultCallback
import app.download.model.YoutubeDLCallbackApi
import share.SharePlusHandler

class CancelCallbackCoroutine(
    val host: SharePlusHandler,
    val processId: String,
    val callback: ResultCallback<Boolean>
) : suspend (Any?) -> Unit {
    override suspend fun invoke(scope: Any?) {
        (host.fifth as YoutubeDLCallbackApi).onDownloadStateChanged(processId, "cancelled", CallbackDispatcher(0))
        val e = Result.success(true)
        callback(e)
    }
}
