/*
 * Holds one download's settings: the source URL and output path, plus nullable choices for
 * template, format, audio, embedding and subtitles.
 */
package app.download.model

/**
 * customOptions is a Map<*, *>, so its keys and values have no static type.
 */
data class DownloadRequest(
    val url: String,
    val outputPath: String,
    val outputTemplate: String?,
    val format: String?,
    val noPlaylist: Boolean?,
    val extractAudio: Boolean?,
    val audioFormat: String?,
    val audioQuality: Long?,
    val embedThumbnail: Boolean?,
    val embedMetadata: Boolean?,
    val embedSubtitles: Boolean?,
    val subtitlesLang: String?,
    val writeSubtitles: Boolean?,
    val writeAutoSubtitles: Boolean?,
    val customOptions: Map<*, *>?,
    val processId: String?,
)
