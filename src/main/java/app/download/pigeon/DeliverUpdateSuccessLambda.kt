package app.download.pigeon

import app.download.model.ResultCallback
import app.download.model.UpdateResult

/**
 * Kotlin lambda-style class for delivering a successful update result through ResultCallback
 */
class DeliverUpdateSuccessLambda(private val callback: ResultCallback<UpdateResult>, private val result: UpdateResult) {
    /**
     * Hands the UpdateResult unchanged to the callback inside Result.success.
     */
    fun deliver() {
        callback.invoke(Result.success(result))
    }
}
