package app.download.model

/**
 * Which of the optional libraries initialize loads besides yt-dlp.
 */
data class InitOptions(
    val ffmpeg: Boolean,
    val aria2c: Boolean,
)
