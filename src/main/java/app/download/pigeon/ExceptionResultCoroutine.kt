/*
 * Completes a nullable VideoInfo callback with Result.failure carrying the stored exception, so
 * the caller receives the error instead of a value.
 */
package app.download.pigeon

import app.download.model.ResultCallback
import app.download.model.VideoInfo

class ExceptionResultCoroutine(
    val callback: ResultCallback<VideoInfo?>,
    val error: Exception
) : suspend (Any?) -> Unit {
    override suspend fun invoke(scope: Any?) {
        val e = Result.failure<VideoInfo?>(error)
        callback(e)
    }
}
