/*
 * Pairs a download status with an optional output path and error message.
 */
package app.download.model

data class DownloadResult(
    val status: DownloadStatus,
    val outputPath: String?,
    val errorMessage: String?,
)
