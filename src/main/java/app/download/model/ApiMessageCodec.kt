package app.download.model

import io.flutter.plugin.common.StandardMessageCodec
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer

/**
 * Adds tags 129 to 140 for this API's enums and records. For each type, readValueOfType and
 * writeValue must use the same tag and the same list order, and the peer codec must match. List
 * positions, not names, are the wire format.
 */
class ApiMessageCodec : StandardMessageCodec() {
  override fun readValueOfType(type: Byte, buffer: ByteBuffer): Any? {
    return when (type) {
      129.toByte() -> {
        (readValue(buffer) as Long?)?.let { raw ->
          // Every UpdateChannel entry is encoded with the raw value 0
          if (raw.toInt() == 0) UpdateChannel.values().firstOrNull() else null
        }
      }
      // Enums travel as their raw number. An unknown number decodes to null instead of failing.
      130.toByte() -> {
        (readValue(buffer) as Long?)?.let { raw ->
          OperationStatus.values().firstOrNull { it.raw == raw.toInt() }
        }
      }
      131.toByte() -> {
        (readValue(buffer) as Long?)?.let { raw ->
          ResultCode.values().firstOrNull { it.raw == raw.toInt() }
        }
      }
      132.toByte() -> {
        (readValue(buffer) as Long?)?.let { raw ->
          StatusCode.values().firstOrNull { it.raw == raw.toInt() }
        }
      }
      // Records travel as a list. A payload that is not a list decodes to null, while a null or
      // wrongly typed element in a non-null field throws.
      133.toByte() -> {
        return (readValue(buffer) as? List<Any?>)?.let {
          InitConfig(
            isFromShare = it[0] as Boolean,
            isFromLink = it[1] as Boolean
          )
        }
      }
      134.toByte() -> {
        return (readValue(buffer) as? List<Any?>)?.let {
          InitResult(
            isReady = it[0] as Boolean,
            message = it[1] as String?
          )
        }
      }
      // status comes back already decoded as OperationStatus, because writeValue wrote it with tag
      // 130 inside the list. The same holds for DownloadResult.
      135.toByte() -> {
        return (readValue(buffer) as? List<Any?>)?.let {
          UpdateResult(
            status = it[0] as OperationStatus,
            state = it[1] as String?,
            data = it[2] as String?
          )
        }
      }
      136.toByte() -> {
        return (readValue(buffer) as? List<Any?>)?.let {
          VideoFormat(
            id = it[0] as String?,
            extension = it[1] as String?,
            videoCodec = it[2] as String?,
            audioCodec = it[3] as String?,
            bitrate = it[4] as Long?,
            width = it[5] as Long?,
            height = it[6] as Long?,
            fps = it[7] as Long?,
            size = it[8] as Long?,
            url = it[9] as String?,
            quality = it[10] as String?,
            notice = it[11] as String?
          )
        }
      }
      137.toByte() -> {
        return (readValue(buffer) as? List<Any?>)?.let {
          // Twenty fields, at indices 0 to 19. A new field goes at the end on both sides so that
          // existing indices keep their meaning.
          VideoInfo2(
            id = it[0] as String?,
            platform = it[1] as String?,
            title = it[2] as String?,
            author = it[3] as String?,
            authorId = it[4] as String?,
            description = it[5] as String?,
            duration = it[6] as String?,
            cover = it[7] as String?,
            finalLink = it[8] as Long?,
            views = it[9] as Long?,
            likes = it[10] as Long?,
            error = it[11] as String?,
            message = it[12] as String?,
            formats = it[13] as List<String?>?,
            cookies = it[14] as String?,
            gpsLatitude = it[15] as Long?,
            gpsLongitude = it[16] as Long?,
            imageSize = it[17] as Long?,
            accountCountry = it[18] as String?,
            videoTakenAt = it[19] as String?
          )
        }
      }
      138.toByte() -> {
        return (readValue(buffer) as? List<Any?>)?.let {
          // Only youtubeUrl and savePath are required. processId at index 15 may be null, and the
          // handler then generates one.
          DownloadRequest(
            youtubeUrl = it[0] as String,
            savePath = it[1] as String,
            videoFormatId = it[2] as String?,
            videoId = it[3] as String?,
            startEnabled = it[4] as Boolean?,
            endEnabled = it[5] as Boolean?,
            startTime = it[6] as String?,
            endTime = it[7] as Long?,
            customCookies = it[8] as Boolean?,
            customHeaders = it[9] as Boolean?,
            isFacebookVideo = it[10] as Boolean?,
            userAgent = it[11] as String?,
            useExternalCookies = it[12] as Boolean?,
            isTwitterVideo = it[13] as Boolean?,
            videoData = it[14] as Map<Any?, Any?>?,
            processId = it[15] as String?
          )
        }
      }
      139.toByte() -> {
        return (readValue(buffer) as? List<Any?>)?.let {
          DownloadResult(
            status = it[0] as OperationStatus,
            message = it[1] as String?,
            filePath = it[2] as String?
          )
        }
      }
      140.toByte() -> {
        return (readValue(buffer) as? List<Any?>)?.let {
          VersionInfo(
            libraryVersion = it[0] as String?,
            description = it[1] as String?,
            embedSchemaVersion = it[2] as String?
          )
        }
      }
      else -> super.readValueOfType(type, buffer)
    }
  }

  /**
   * Custom types are checked first. Anything else goes to the standard codec, including lists and
   * maps inside records, and that codec calls back into writeValue for each element.
   */
  override fun writeValue(stream: ByteArrayOutputStream, `value`: Any?) {
    when (`value`) {
      is UpdateChannel -> {
        stream.write(129)
        // This writes 0 whatever the entry, which the reader maps back to the first entry.
        writeValue(stream, 0)
      }
      is OperationStatus -> {
        stream.write(130)
        // raw goes through writeValue, so it carries the standard codec's own number tag inside
        // this custom tag.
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
      is InitConfig -> {
        stream.write(133)
        writeValue(stream, listOf(
          `value`.isFromShare,
          `value`.isFromLink
        ))
      }
      is InitResult -> {
        stream.write(134)
        writeValue(stream, listOf(
          `value`.isReady,
          `value`.message
        ))
      }
      is UpdateResult -> {
        stream.write(135)
        writeValue(stream, listOf(
          `value`.status,
          `value`.state,
          `value`.`data`
        ))
      }
      is VideoFormat -> {
        stream.write(136)
        writeValue(stream, listOf(
          `value`.id,
          `value`.extension,
          `value`.videoCodec,
          `value`.audioCodec,
          `value`.bitrate,
          `value`.width,
          `value`.height,
          `value`.fps,
          `value`.size,
          `value`.url,
          `value`.quality,
          `value`.notice
        ))
      }
      is VideoInfo2 -> {
        stream.write(137)
        writeValue(stream, listOf(
          `value`.id,
          `value`.platform,
          `value`.title,
          `value`.author,
          `value`.authorId,
          `value`.description,
          `value`.duration,
          `value`.cover,
          `value`.finalLink,
          `value`.views,
          `value`.likes,
          `value`.error,
          `value`.message,
          `value`.formats,
          `value`.cookies,
          `value`.gpsLatitude,
          `value`.gpsLongitude,
          `value`.imageSize,
          `value`.accountCountry,
          `value`.videoTakenAt
        ))
      }
      is DownloadRequest -> {
        stream.write(138)
        writeValue(stream, listOf(
          `value`.youtubeUrl,
          `value`.savePath,
          `value`.videoFormatId,
          `value`.videoId,
          `value`.startEnabled,
          `value`.endEnabled,
          `value`.startTime,
          `value`.endTime,
          `value`.customCookies,
          `value`.customHeaders,
          `value`.isFacebookVideo,
          `value`.userAgent,
          `value`.useExternalCookies,
          `value`.isTwitterVideo,
          `value`.videoData,
          `value`.processId
        ))
      }
      is DownloadResult -> {
        stream.write(139)
        writeValue(stream, listOf(
          `value`.status,
          `value`.message,
          `value`.filePath
        ))
      }
      is VersionInfo -> {
        stream.write(140)
        writeValue(stream, listOf(
          `value`.libraryVersion,
          `value`.description,
          `value`.embedSchemaVersion
        ))
      }
      else -> super.writeValue(stream, `value`)
    }
  }
}
