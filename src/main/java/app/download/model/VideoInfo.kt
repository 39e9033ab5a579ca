/*
 * Describes one video's metadata: ids, title, description, uploader and channel links, duration,
 * counts, thumbnail, URL and codecs, each nullable.
 */
package app.download.model

/**
 * formats is a List<*>, so its elements must be type-checked before use.
 */
data class VideoInfo(
    val id: String?,
    val title: String?,
    val description: String?,
    val uploader: String?,
    val uploaderId: String?,
    val uploaderUrl: String?,
    val channelId: String?,
    val channelUrl: String?,
    val duration: Long?,
    val viewCount: Long?,
    val likeCount: Long?,
    val thumbnail: String?,
    val url: String?,
    val formats: List<*>?,
    val ext: String?,
    val width: Long?,
    val height: Long?,
    val fps: Long?,
    val vcodec: String?,
    val acodec: String?,
)
