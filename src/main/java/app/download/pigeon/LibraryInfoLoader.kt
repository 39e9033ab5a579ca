package app.download.pigeon

import app.download.model.ResultCallback
import app.download.model.VersionInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Kotlin coroutine-style class for loading library version information
 */
class LibraryInfoLoader(private val callback: ResultCallback<VersionInfo>) {
    /**
     * Resumes on the caller's dispatcher after withContext, so the callback runs there, not on IO.
     */
    suspend fun load() {
        try {
            // Run the version query on the IO dispatcher to avoid blocking
            val ytDlpVersion = withContext(Dispatchers.IO) {
                // query() catches its own exceptions, so a failed query yields the fallback
                // version, not a failure.
                VersionQueryLambda().query()
            }
            
            // FFmpeg and Python are reported with fixed bundled version strings
            val versionInfo = VersionInfo(
                youtubeDlVersion = ytDlpVersion,
                ffmpegVersion = "FFmpeg 6.0 (bundled)",
                pythonVersion = "Python 3.8 (bundled)"
            )
            callback.invoke(Result.success(versionInfo))
            
        } catch (e: Exception) {
            callback.invoke(Result.failure(e))
        }
    }
}
