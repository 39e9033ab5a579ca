/*
 * Stand-in for the youtube-dl plugin's mapping of the downloader's video info (R8-merged under this
 * name): the pigeon VideoInfo and VideoFormat the Dart side gets, field by field. Numbers that come
 * as text are read as whole numbers; what is not a number becomes null.
 */
package mapping

import app.download.model.VideoFormat
import app.download.model.VideoInfo

object StatusCodeCompanion {
    @JvmStatic
    fun toVideoInfo(info: com.yausername.youtubedl_android.mapper.VideoInfo): VideoInfo = VideoInfo(
        id = info.id,
        title = info.title,
        description = info.description,
        uploader = info.uploader,
        uploaderId = info.uploaderId,
        uploaderUrl = info.uploaderUrl,
        channelId = info.channelId,
        channelUrl = info.channelUrl,
        duration = whole(info.duration),
        viewCount = whole(info.viewCount),
        likeCount = whole(info.likeCount),
        thumbnail = info.thumbnail,
        url = info.url,
        formats = info.formats?.map {
            VideoFormat(
                formatId = it.formatId,
                formatNote = it.formatNote,
                ext = it.ext,
                url = it.url,
                width = whole(it.width),
                height = whole(it.height),
                fps = whole(it.fps),
                filesize = whole(it.fileSize),
                tbr = whole(it.tbr),
                vcodec = it.vcodec,
                acodec = it.acodec,
                resolution = if (it.width != null && it.height != null) "${whole(it.width)}x${whole(it.height)}" else null,
            )
        },
        ext = info.ext,
        width = whole(info.width),
        height = whole(info.height),
        fps = whole(info.fps),
        vcodec = info.vcodec,
        acodec = info.acodec,
    )

    private fun whole(value: Any?): Long? = when (value) {
        is Number -> value.toLong()
        is String -> value.toDoubleOrNull()?.toLong()
        else -> null
    }
}
