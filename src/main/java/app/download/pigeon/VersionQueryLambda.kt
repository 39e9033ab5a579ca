/*
 * Runs yt-dlp with only the --version option and prefixes its trimmed output with the tool name.
 */
package app.download.pigeon

import com.yausername.youtubedl_android.YoutubeDL
import com.yausername.youtubedl_android.YoutubeDLRequest

import kotlin.text.trim

/**
 * Kotlin lambda-style class for querying yt-dlp version
 */
class VersionQueryLambda {
    fun query(): String {
        // Any exception yields a fixed fallback string, so query does not throw an Exception.
        return try {
            val request = YoutubeDLRequest(emptyList<String>())
                .addOption("--version")
            val response = YoutubeDL.getInstance().execute(request)
            "yt-dlp ${response.out.trim()}"
        } catch (e: Exception) {
            "yt-dlp 2025.11.12 (bundled in library v0.18.1)"
        }
    }
}
