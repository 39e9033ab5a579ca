/*
 * Completes a Boolean callback with success false, which carries no exception and so differs from
 * failure.
 */
package app.download.pigeon

import app.download.model.ResultCallback

class FalseResultCoroutine(
    val callback: ResultCallback<Boolean>
) : suspend (Any?) -> Unit {
    override suspend fun invoke(scope: Any?) {
        val e = Result.success(false)
        callback(e)
    }
}
