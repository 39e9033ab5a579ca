/*
 * Encodes and decodes the download API's enums and data classes for a Flutter message channel by
 * extending StandardMessageCodec with type tags 129 to 140. writeValue emits one tag byte and then
 * either the enum's raw Int or a list of the object's fields in a fixed order. readValueOfType
 * reads the tag, reads the standard value that follows and rebuilds the object from it. Because
 * list elements pass back through writeValue and readValue, enums and objects nested in a list
 * carry their own tags. Any other value falls through to the standard codec in both directions.
 */
package app.download.model

import io.flutter.plugin.common.StandardMessageCodec
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer

/**
 * Each tag has to mean the same type in both overrides, and each object's field order has to match
 * between them, or values decode as the wrong type or shift into the wrong field.
 */
class ApiMessageCodec : StandardMessageCodec() {
  /**
   * StandardMessageCodec.readValue calls this after reading a tag byte. For tags 129 to 140 it
   * reads exactly one nested standard value from the buffer and converts it, and for any other tag
   * it defers to the base codec.
   */
  override fun readValueOfType(type: Byte, buffer: ByteBuffer): Any? {
    return when (type) {
      // Enum tags decode the payload as a Number and match it against each entry's raw. For
      // example, tag 129 followed by 1 yields the UpdateChannel whose raw is 1. A raw that matches
      // no entry, or a null payload, yields null rather than an error.
      129.toByte() -> {
        (readValue(buffer) as Number?)?.let { raw ->
          UpdateChannel.values().firstOrNull { it.raw == raw.toInt() }
        }
      }
      130.toByte() -> {
        (readValue(buffer) as Number?)?.let { raw ->
          DownloadStatus.values().firstOrNull { it.raw == raw.toInt() }
        }
      }
      131.toByte() -> {
        (readValue(buffer) as Number?)?.let { raw ->
          ResultCode.values().firstOrNull { it.raw == raw.toInt() }
        }
      }
      132.toByte() -> {
        (readValue(buffer) as Number?)?.let { raw ->
          StatusCode.values().firstOrNull { it.raw == raw.toInt() }
        }
      }
      133.toByte() -> {
        // Object tags give null if the payload is not a list, and otherwise take fields by
        // position. The return leaves the function with the same value the when would yield. A
        // non-null cast such as it[0] as Boolean throws on a null or wrongly typed element, and a
        // list that is too short throws IndexOutOfBoundsException.
        return (readValue(buffer) as? List<Any?>)?.let {
          InitOptions(
            ffmpeg = it[0] as Boolean,
            aria2c = it[1] as Boolean
          )
        }
      }
      134.toByte() -> {
        return (readValue(buffer) as? List<Any?>)?.let {
          // success must be present and non-null, while errorMessage may be null.
          InitResult(
            success = it[0] as Boolean,
            errorMessage = it[1] as String?
          )
        }
      }
      // status comes back already decoded as DownloadStatus, because writeValue wrote it with tag
      // 130 inside the list. The same holds for DownloadResult.
      135.toByte() -> {
        return (readValue(buffer) as? List<Any?>)?.let {
          UpdateResult(
            status = it[0] as DownloadStatus,
            version = it[1] as String?,
            errorMessage = it[2] as String?
          )
        }
      }
      136.toByte() -> {
        return (readValue(buffer) as? List<Any?>)?.let {
          // All twelve positions, indices 0 to 11, use nullable casts, so a null element at any
          // index becomes a null property.
          VideoFormat(
            formatId = it[0] as String?,
            formatNote = it[1] as String?,
            ext = it[2] as String?,
            url = it[3] as String?,
            width = it[4] as Long?,
            height = it[5] as Long?,
            fps = it[6] as Long?,
            filesize = it[7] as Long?,
            tbr = it[8] as Long?,
            vcodec = it[9] as String?,
            acodec = it[10] as String?,
            resolution = it[11] as String?
          )
        }
      }
      137.toByte() -> {
        return (readValue(buffer) as? List<Any?>)?.let {
          // Twenty positions, 0 to 19. formats at index 13 is a list of strings rather than
          // VideoFormat objects, and its cast is unchecked, so element types are not verified
          // here.
          VideoInfo(
            id = it[0] as String?,
            title = it[1] as String?,
            description = it[2] as String?,
            uploader = it[3] as String?,
            uploaderId = it[4] as String?,
            uploaderUrl = it[5] as String?,
            channelId = it[6] as String?,
            channelUrl = it[7] as String?,
            duration = it[8] as Long?,
            viewCount = it[9] as Long?,
            likeCount = it[10] as Long?,
            thumbnail = it[11] as String?,
            url = it[12] as String?,
            formats = it[13] as List<String?>?,
            ext = it[14] as String?,
            width = it[15] as Long?,
            height = it[16] as Long?,
            fps = it[17] as Long?,
            vcodec = it[18] as String?,
            acodec = it[19] as String?
          )
        }
      }
      138.toByte() -> {
        return (readValue(buffer) as? List<Any?>)?.let {
          // Only url and outputPath are required. processId at index 15 may be null, and the
          // handler then generates one.
          DownloadRequest(
            url = it[0] as String,
            outputPath = it[1] as String,
            outputTemplate = it[2] as String?,
            format = it[3] as String?,
            noPlaylist = it[4] as Boolean?,
            extractAudio = it[5] as Boolean?,
            audioFormat = it[6] as String?,
            audioQuality = it[7] as Long?,
            embedThumbnail = it[8] as Boolean?,
            embedMetadata = it[9] as Boolean?,
            embedSubtitles = it[10] as Boolean?,
            subtitlesLang = it[11] as String?,
            writeSubtitles = it[12] as Boolean?,
            writeAutoSubtitles = it[13] as Boolean?,
            customOptions = it[14] as Map<Any?, Any?>?,
            processId = it[15] as String?
          )
        }
      }
      139.toByte() -> {
        return (readValue(buffer) as? List<Any?>)?.let {
          // status is cast non-null, so a null status throws, while outputPath and errorMessage
          // may be null.
          DownloadResult(
            status = it[0] as DownloadStatus,
            outputPath = it[1] as String?,
            errorMessage = it[2] as String?
          )
        }
      }
      140.toByte() -> {
        return (readValue(buffer) as? List<Any?>)?.let {
          // Three nullable version strings, read by position 0 to 2.
          VersionInfo(
            youtubeDlVersion = it[0] as String?,
            ffmpegVersion = it[1] as String?,
            pythonVersion = it[2] as String?
          )
        }
      }
      else -> super.readValueOfType(type, buffer)
    }
  }

  /**
   * Matches the value's type. On a match, stream.write writes only the low eight bits of its
   * argument, so 129 lands as a single byte, and the payload is then written by a recursive call.
   */
  override fun writeValue(stream: ByteArrayOutputStream, `value`: Any?) {
    when (`value`) {
      is UpdateChannel -> {
        stream.write(129)
        // raw is an Int, which no branch above matches, so this call reaches super.writeValue and
        // is encoded as a standard integer.
        writeValue(stream, `value`.raw)
      }
      is DownloadStatus -> {
        stream.write(130)
        writeValue(stream, `value`.raw)
      }
      is ResultCode -> {
        stream.write(131)
        writeValue(stream, `value`.raw)
      }
      is StatusCode -> {
        stream.write(132)
        writeValue(stream, `value`.raw)
      }
      is InitOptions -> {
        stream.write(133)
        // Fields are listed in the same order readValueOfType indexes them. Changing one side
        // without the other shifts every later field.
        writeValue(stream, listOf(
          `value`.ffmpeg,
          `value`.aria2c
        ))
      }
      is InitResult -> {
        stream.write(134)
        writeValue(stream, listOf(
          `value`.success,
          `value`.errorMessage
        ))
      }
      is UpdateResult -> {
        stream.write(135)
        writeValue(stream, listOf(
          `value`.status,
          `value`.version,
          `value`.errorMessage
        ))
      }
      is VideoFormat -> {
        stream.write(136)
        // The list order here, formatId through resolution, fixes indices 0 to 11 on the read
        // side.
        writeValue(stream, listOf(
          `value`.formatId,
          `value`.formatNote,
          `value`.ext,
          `value`.url,
          `value`.width,
          `value`.height,
          `value`.fps,
          `value`.filesize,
          `value`.tbr,
          `value`.vcodec,
          `value`.acodec,
          `value`.resolution
        ))
      }
      is VideoInfo -> {
        stream.write(137)
        writeValue(stream, listOf(
          `value`.id,
          `value`.title,
          `value`.description,
          `value`.uploader,
          `value`.uploaderId,
          `value`.uploaderUrl,
          `value`.channelId,
          `value`.channelUrl,
          `value`.duration,
          `value`.viewCount,
          `value`.likeCount,
          `value`.thumbnail,
          `value`.url,
          `value`.formats,
          `value`.ext,
          `value`.width,
          `value`.height,
          `value`.fps,
          `value`.vcodec,
          `value`.acodec
        ))
      }
      is DownloadRequest -> {
        stream.write(138)
        // processId is written as it stands and may be null. customOptions goes out as a standard
        // map.
        writeValue(stream, listOf(
          `value`.url,
          `value`.outputPath,
          `value`.outputTemplate,
          `value`.format,
          `value`.noPlaylist,
          `value`.extractAudio,
          `value`.audioFormat,
          `value`.audioQuality,
          `value`.embedThumbnail,
          `value`.embedMetadata,
          `value`.embedSubtitles,
          `value`.subtitlesLang,
          `value`.writeSubtitles,
          `value`.writeAutoSubtitles,
          `value`.customOptions,
          `value`.processId
        ))
      }
      is DownloadResult -> {
        stream.write(139)
        // status is an enum, so encoding this list re-enters writeValue and writes it with its own
        // tag.
        writeValue(stream, listOf(
          `value`.status,
          `value`.outputPath,
          `value`.errorMessage
        ))
      }
      is VersionInfo -> {
        stream.write(140)
        writeValue(stream, listOf(
          `value`.youtubeDlVersion,
          `value`.ffmpegVersion,
          `value`.pythonVersion
        ))
      }
      else -> super.writeValue(stream, `value`)
    }
  }
}
