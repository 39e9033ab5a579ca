package app.download.pigeon

import app.download.model.ResultCallback
import app.download.model.VideoInfo

/**
 * Kotlin lambda-style class for delivering a failure result through ResultCallback
 */
class DeliverFailureLambda(private val callback: ResultCallback<VideoInfo>, private val error: Exception) {
    /**
     * Passes the stored exception, unchanged, to the callback as Result.failure.
     */
    fun deliver() {
        callback.invoke(Result.failure(error))
    }
}
