package app.download.pigeon

import app.download.model.DownloadStatus
import app.download.model.ResultCallback
import app.download.model.UpdateResult

/**
 * Kotlin lambda-style class for delivering a failure update result through ResultCallback
 */
class DeliverUpdateFailureLambda(private val callback: ResultCallback<UpdateResult>, private val error: Exception) {
    fun deliver() {
        // The error arrives as Result.success with DownloadStatus.ERROR and a message, never
        // Result.failure.
        callback.invoke(Result.success(UpdateResult(DownloadStatus.ERROR, null, error.message ?: "Unknown update error")))
    }
}
