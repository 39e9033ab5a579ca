/*
 * Groups three optional version strings for youtube-dl, ffmpeg and Python.
 */
package app.download.model

data class VersionInfo(
    val youtubeDlVersion: String?,
    val ffmpegVersion: String?,
    val pythonVersion: String?,
)
