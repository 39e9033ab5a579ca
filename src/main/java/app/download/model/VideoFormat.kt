/*
 * Describes one media format: id, note, extension, URL, dimensions, fps, filesize, tbr, codecs and
 * resolution, each nullable.
 */
package app.download.model

data class VideoFormat(
    val formatId: String?,
    val formatNote: String?,
    val ext: String?,
    val url: String?,
    val width: Long?,
    val height: Long?,
    val fps: Long?,
    val filesize: Long?,
    val tbr: Long?,
    val vcodec: String?,
    val acodec: String?,
    val resolution: String?,
)
