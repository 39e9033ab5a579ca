/*
 * Sends an onError message with the process id and error text to Flutter, then completes the
 * caller's callback with a DownloadResult whose status is ERROR. The failure reaches the caller as
 * Result.success, so callers must check the status rather than expect Result.failure.
 */
package app.download.pigeon

import app.download.model.DownloadResult
import app.download.model.DownloadStatus
import app.download.model.ResultCallback
import app.download.model.ResultCallbackReply
import app.download.model.YoutubeDLCallbackApi
import io.flutter.plugin.common.BasicMessageChannel
import share.SharePlusHandler

class ErrorCallbackCoroutine(
    val host: SharePlusHandler,
    val processId: String,
    val error: Exception,
    val callback: ResultCallback<DownloadResult>
) : suspend (Any?) -> Unit {
    @Suppress("UNCHECKED_CAST")
    override suspend fun invoke(scope: Any?) {
        val api = host.fifth as YoutubeDLCallbackApi
        // The fallback texts differ: a null message is sent to Flutter as "Unknown error" but
        // appears in the result as "Download failed".
        val errorMessage = error.message ?: "Unknown error"
        val errorCallback = CallbackDispatcher(5)
        // Appending an empty string leaves the channel name unchanged.
        val channelName = "dev.flutter.pigeon.extractor.YoutubeDLCallback.onError" + ""
        BasicMessageChannel<Any?>(api.binaryMessenger, channelName, YoutubeDLCallbackApi.codec)
            .send(listOf(processId, errorMessage), ResultCallbackReply(channelName, 2, errorCallback))
        val result = DownloadResult(
            DownloadStatus.ERROR,
            null,
            error.message ?: "Download failed"
        )
        val e = Result.success(result)
        // The callback runs right after the send is issued and does not wait for Flutter's reply.
        callback(e)
    }
}
