/*
 * Sends one progress update to Flutter on the onProgress channel and, when the accompanying line
 * is non-empty, also forwards that line on the onLog channel with a severity. Both messages go
 * over new BasicMessageChannel instances built on the binary messenger and codec of the callback
 * API in host.fifth. Each send gets a reply handler of its own dispatcher kind.
 */
package app.download.pigeon

import app.download.model.ResultCallbackReply
import app.download.model.YoutubeDLCallbackApi
import io.flutter.plugin.common.BasicMessageChannel
import share.SharePlusHandler
import app.sync.TextConcat

class ProgressLogCoroutine(
    val host: SharePlusHandler,
    val processId: String,
    val progress: Float,
    val downloadedBytes: Long,
    val message: String
) : suspend (Any?) -> Unit {
    @Suppress("UNCHECKED_CAST")
    override suspend fun invoke(scope: Any?) {
        val api = host.fifth as YoutubeDLCallbackApi
        // The Float is widened to Double before sending; for example 0.5f is sent as 0.5.
        val progressValue = progress.toDouble()
        val progressCallback = CallbackDispatcher(2)
        val progressChannelName = TextConcat.concat("dev.flutter.pigeon.extractor.YoutubeDLCallback.onProgress", "")
        val codec = YoutubeDLCallbackApi.codec
        BasicMessageChannel<Any?>(api.binaryMessenger, progressChannelName, codec)
            .send(listOf(processId, progressValue, downloadedBytes), ResultCallbackReply(progressChannelName, 1, progressCallback))

        // An empty line sends only the progress message and no log message.
        if (message.length > 0) {
            // Severity is taken from the tag found in the log line
            val level = when {
                // The checks run in order and are case-sensitive, so a line containing both ERROR
                // and WARNING is "error", and lowercase "error" falls through to "info".
                message.contains("ERROR") -> "error"
                message.contains("WARNING") -> "warning"
                message.contains("DEBUG") -> "debug"
                else -> "info"
            }
            val logApi = host.fifth as YoutubeDLCallbackApi
            val logCallback = CallbackDispatcher(3)
            val logChannelName = "dev.flutter.pigeon.extractor.YoutubeDLCallback.onLog" + ""
            BasicMessageChannel<Any?>(logApi.binaryMessenger, logChannelName, codec)
                .send(listOf(processId, message, level), ResultCallbackReply(logChannelName, 0, logCallback))
        }
    }
}
