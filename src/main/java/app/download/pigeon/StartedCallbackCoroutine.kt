/*
 * Tells the callback API in host.fifth that a process has started; unlike the cancel and completed
 * coroutines, it completes no caller callback.
 */
package app.download.pigeon

import app.download.model.YoutubeDLCallbackApi
import share.SharePlusHandler

class StartedCallbackCoroutine(
    val host: SharePlusHandler,
    val processId: String
) : suspend (Any?) -> Unit {
    override suspend fun invoke(scope: Any?) {
        (host.fifth as YoutubeDLCallbackApi).onDownloadStateChanged(processId, "started", CallbackDispatcher(1))
    }

}
