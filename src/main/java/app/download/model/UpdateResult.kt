/*
 * Pairs an update's status with an optional version and error message.
 */
package app.download.model

data class UpdateResult(
    val status: DownloadStatus,
    val version: String?,
    val errorMessage: String?,
)
