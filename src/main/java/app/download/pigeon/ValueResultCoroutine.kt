/*
 * Completes a nullable VideoInfo callback with Result.success holding the given value, so a null
 * value still counts as success.
 */
package app.download.pigeon

import app.download.model.ResultCallback
import app.download.model.VideoInfo

class ValueResultCoroutine(
    val callback: ResultCallback<VideoInfo?>,
    val value: VideoInfo?
) : suspend (Any?) -> Unit {
    override suspend fun invoke(scope: Any?) {
        val e = Result.success(value)
        callback(e)
    }
}
