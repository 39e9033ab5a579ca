/*
 * Completes a Boolean callback with Result.failure wrapping the stored exception; nothing is sent
 * to Flutter.
 */
package app.download.pigeon

import app.download.model.ResultCallback

class FailureResultCoroutine(
    val callback: ResultCallback<Boolean>,
    val error: Exception
) : suspend (Any?) -> Unit {
    override suspend fun invoke(scope: Any?) {
        val e = Result.failure<Boolean>(error)
        callback(e)
    }
}
