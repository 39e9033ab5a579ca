/*
 * Stand-in for youtubedl-android's YoutubeDL (not served on Maven Central; its yt-dlp runs on a
 * bundled Python that this machine lacks), a plain stand-in doing what it can here: it fetches a
 * direct file (a path or file: link) or an http(s) link served on this machine (loopback), writes it
 * where the -o template says, reports progress and log lines to the callback, and keeps each running
 * job under its process id so that destroyProcessById kills it. It extracts nothing from web pages,
 * and its version, init and update answers say that it is the stand-in.
 */
package com.yausername.youtubedl_android

import android.content.Context
import com.yausername.youtubedl_android.mapper.VideoFormat
import com.yausername.youtubedl_android.mapper.VideoInfo
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.InetAddress
import java.net.URI
import java.util.concurrent.ConcurrentHashMap

object YoutubeDL {
    const val VERSION = "stand-in (no yt-dlp on this machine)"

    enum class UpdateChannel { STABLE, NIGHTLY, MASTER }

    enum class UpdateStatus { DONE, ALREADY_UP_TO_DATE }

    /** A running job; killed is read by its copy loop, which then stops. */
    private class Process { @Volatile var killed = false }

    private val processes = ConcurrentHashMap<String, Process>()

    @Volatile
    var initialized = false
        private set

    @JvmStatic
    fun getInstance(): YoutubeDL = this

    fun init(context: Context) {
        initialized = true
    }

    /** Nothing to update: the stand-in has no yt-dlp to replace. */
    fun updateYoutubeDL(context: Context, channel: UpdateChannel = UpdateChannel.STABLE): UpdateStatus {
        checkInitialized()
        return UpdateStatus.ALREADY_UP_TO_DATE
    }

    fun version(context: Context?): String = VERSION

    /** Kills the job running under id; false when there is none. */
    fun destroyProcessById(id: String): Boolean {
        val process = processes.remove(id) ?: return false
        process.killed = true
        return true
    }

    fun getInfo(url: String): VideoInfo = getInfo(YoutubeDLRequest(url))

    fun getInfo(request: YoutubeDLRequest): VideoInfo {
        checkInitialized()
        val url = request.urls.firstOrNull() ?: throw YoutubeDLException("no link given")
        val source = Source.open(url, headOnly = true)
        source.close()
        val format = VideoFormat().apply {
            formatId = "0"
            ext = source.ext
            this.url = url
            fileSize = source.length
        }
        return VideoInfo().apply {
            id = source.title
            title = source.title
            ext = source.ext
            this.url = url
            webpageUrl = url
            extractor = "generic"
            fileSize = source.length
            formats = arrayListOf(format)
        }
    }

    @JvmOverloads
    fun execute(
        request: YoutubeDLRequest,
        processId: String? = null,
        callback: ((Float, Long, String) -> Unit)? = null,
    ): YoutubeDLResponse {
        val start = System.currentTimeMillis()
        val command = request.buildCommand()
        if (request.hasOption("--version")) {
            return YoutubeDLResponse(command, 0, System.currentTimeMillis() - start, VERSION + "\n", "")
        }
        checkInitialized()
        if (processId != null && processes.containsKey(processId)) {
            throw YoutubeDLException("Process ID already exists")
        }
        val process = Process()
        if (processId != null) processes[processId] = process
        val out = StringBuilder()
        val err = StringBuilder()
        fun log(line: String, progress: Float, bytes: Long) {
            (if (line.startsWith("ERROR") || line.startsWith("WARNING")) err else out).append(line).append('\n')
            callback?.invoke(progress, bytes, line)
        }
        try {
            for (option in listOf("-x", "--embed-thumbnail", "--embed-metadata", "--embed-subs", "--write-sub", "--write-auto-sub")) {
                if (request.hasOption(option)) log("WARNING: [stand-in] $option is not carried out here", 0f, 0)
            }
            for (url in request.urls) {
                val source = Source.open(url, headOnly = false)
                source.stream!!.use { input ->
                    val template = request.getOption("-o") ?: "%(title)s.%(ext)s"
                    val target = File(template.replace("%(title)s", source.title).replace("%(id)s", source.title)
                        .replace("%(ext)s", source.ext))
                    target.absoluteFile.parentFile?.mkdirs()
                    log("[download] Destination: ${target.path}", 0f, 0)
                    var done = 0L
                    try {
                        target.outputStream().use { output ->
                            val buffer = ByteArray(64 * 1024)
                            while (true) {
                                if (process.killed) throw CanceledException()
                                val n = input.read(buffer)
                                if (n < 0) break
                                output.write(buffer, 0, n)
                                done += n
                                val percent = if (source.length > 0) done * 100f / source.length else 0f
                                log("[download] %5.1f%% of %d bytes".format(percent, source.length), percent, done)
                            }
                        }
                    } catch (e: IOException) {
                        target.delete()
                        throw if (process.killed) CanceledException() else YoutubeDLException(e.message ?: e.toString(), e)
                    } catch (e: CanceledException) {
                        target.delete()
                        throw e
                    }
                    log("[download] 100% of $done bytes", 100f, done)
                }
            }
        } finally {
            if (processId != null) processes.remove(processId, process)
        }
        return YoutubeDLResponse(command, 0, System.currentTimeMillis() - start, out.toString(), err.toString())
    }

    private fun checkInitialized() {
        if (!initialized) throw YoutubeDLException("instance not initialized")
    }

    /** A direct file or a loopback http(s) link, opened for its length and name, and its bytes unless headOnly. */
    private class Source(val title: String, val ext: String, val length: Long, val stream: InputStream?) {
        fun close() = stream?.close()

        companion object {
            fun open(url: String, headOnly: Boolean): Source {
                val uri = try { URI(url) } catch (e: Exception) { null }
                val scheme = uri?.scheme?.lowercase()
                if (scheme == "http" || scheme == "https") {
                    if (!servedHere(uri.host)) {
                        throw YoutubeDLException("ERROR: [stand-in] only links served on this machine can be fetched: $url")
                    }
                    val connection = uri.toURL().openConnection() as HttpURLConnection
                    if (connection.responseCode !in 200..299) {
                        throw YoutubeDLException("ERROR: HTTP Error ${connection.responseCode}: $url")
                    }
                    val name = uri.path.substringAfterLast('/').ifEmpty { "download" }
                    val stream = if (headOnly) null.also { connection.inputStream.close() } else connection.inputStream
                    return of(name, connection.contentLengthLong, stream)
                }
                val file = if (scheme == "file") File(uri) else File(url)
                if (!file.isFile) throw YoutubeDLException("ERROR: [stand-in] not a file or a link served here: $url")
                return of(file.name, file.length(), if (headOnly) null else file.inputStream())
            }

            /** localhost, or a loopback address written out; no other name is looked up. */
            private fun servedHere(host: String?): Boolean = host != null && (host.equals("localhost", true) ||
                host.matches(Regex("[0-9.]+|\\[[0-9a-fA-F:.]+]")) && InetAddress.getByName(host.trim('[', ']')).isLoopbackAddress)

            private fun of(name: String, length: Long, stream: InputStream?): Source {
                val dot = name.lastIndexOf('.')
                return if (dot > 0) Source(name.substring(0, dot), name.substring(dot + 1), length, stream)
                else Source(name, "bin", length, stream)
            }
        }
    }

    open class CanceledException : Exception("the process was killed")
}

class YoutubeDLException(message: String, cause: Throwable? = null) : Exception(message, cause)

class YoutubeDLResponse(
    val command: List<String>,
    val exitCode: Int,
    val elapsedTime: Long,
    val out: String,
    val err: String,
)
