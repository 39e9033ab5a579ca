/*
 * Stand-in for youtubedl-android's mapper classes (not served on Maven Central): what yt-dlp tells
 * of a link and of each of its formats. The stand-in YoutubeDL fills what a direct file shows.
 */
package com.yausername.youtubedl_android.mapper

class VideoInfo {
    var id: String? = null
    var title: String? = null
    var description: String? = null
    var uploader: String? = null
    var uploaderId: String? = null
    var uploaderUrl: String? = null
    var channelId: String? = null
    var channelUrl: String? = null
    var duration: Int = 0
    var viewCount: String? = null
    var likeCount: String? = null
    var thumbnail: String? = null
    var url: String? = null
    var webpageUrl: String? = null
    var extractor: String? = null
    var ext: String? = null
    var width: Int = 0
    var height: Int = 0
    var fps: Int = 0
    var vcodec: String? = null
    var acodec: String? = null
    var fileSize: Long = 0
    var formats: ArrayList<VideoFormat>? = null
}

class VideoFormat {
    var formatId: String? = null
    var formatNote: String? = null
    var ext: String? = null
    var url: String? = null
    var width: Int = 0
    var height: Int = 0
    var fps: Int = 0
    var fileSize: Long = 0
    var tbr: Int = 0
    var vcodec: String? = null
    var acodec: String? = null
    var resolution: String? = null
}
