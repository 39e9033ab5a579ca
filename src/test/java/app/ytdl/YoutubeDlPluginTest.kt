/*
 * Robolectric test that attaches YoutubeDlPlugin to a real FlutterEngine and talks to it over
 * pigeon message channels from the engine's Dart side. Its counterpart is a loopback HTTP server
 * that serves a fixed 200,000-byte clip and a slow 6,553,600-byte stream. Host calls go out
 * through send, which returns a getter for the reply, and through call, which pumps the main
 * looper until that reply arrives. Callback channels that the plugin invokes are answered and
 * recorded in events by name, with the download id as their first argument.
 */
package app.ytdl

import android.os.Looper
import app.download.model.*
import com.sun.net.httpserver.HttpServer
import com.yausername.youtubedl_android.YoutubeDL
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.BasicMessageChannel
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.nio.file.Files
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Plays the Dart side of the pigeon channels. */
@RunWith(RobolectricTestRunner::class)
class YoutubeDlPluginTest {
    private val engine = FlutterEngine(RuntimeEnvironment.getApplication())
    private val binding = FlutterPlugin.FlutterPluginBinding(RuntimeEnvironment.getApplication(), engine.dartExecutor.binaryMessenger)
    private val plugin = YoutubeDlPlugin().apply { onAttachedToEngine(binding) }
    private val events = java.util.concurrent.CopyOnWriteArrayList<Pair<String, List<*>>>()
    /**
     * The byte at index i is i truncated to 8 bits, so the pattern repeats every 256 bytes and any
     * offset or truncation shows in the array check.
     */
    private val clip = ByteArray(200_000) { it.toByte() }
    private val dir = Files.createTempDirectory("ytdl").toFile()
    /**
     * Port 0 lets the system choose a free port, which base reads back.
     */
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
        createContext("/clip.mp4") { it.sendResponseHeaders(200, 200_000); it.responseBody.use { out -> out.write(clip) } }
        // The slow path writes 100 chunks of 65,536 bytes with 20 ms pauses, about two seconds in
        // all. runCatching swallows the write failure when the client stops reading mid-stream.
        createContext("/slow.mp4") { it.sendResponseHeaders(200, 6_553_600); runCatching { it.responseBody.use { out -> repeat(100) { out.write(ByteArray(65_536)); out.flush(); Thread.sleep(20) } } } }
        start()
    }
    private val base = "http://" + InetAddress.getLoopbackAddress().hostAddress + ":" + server.address.port

    init {
        for (name in listOf("onDownloadStateChanged", "onProgress", "onLog", "onError")) {
            // Each callback is answered with an empty list, so the host's call completes.
            channel("YoutubeDLCallback.$name").setMessageHandler { message, reply -> events += name to message as List<*>; reply.reply(listOf<Any?>()) }
        }
    }

    @After
    fun stop() = server.stop(0)

    private fun channel(name: String) = BasicMessageChannel(engine.dartExecutor.dartSide, "dev.flutter.pigeon.extractor.$name", ApiMessageCodec())

    private fun await(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        // Each pass runs queued main-looper work so that replies get delivered; check throws once
        // 20 seconds pass without done holding.
        while (!done()) { shadowOf(Looper.getMainLooper()).idle(); check(System.currentTimeMillis() < end); Thread.sleep(5) }
    }

    /** A host call; its reply list comes through the getter. */
    private fun send(method: String, vararg args: Any?): () -> List<*>? {
        var reply: List<*>? = null
        // The reply stays null until the main looper runs this callback, so the returned getter
        // has to be polled through await.
        channel("YoutubeDLApi.$method").send(args.toList()) { reply = it as List<*> }
        return { reply }
    }

    /**
     * A successful pigeon reply is a one-element list holding the return value; single() throws
     * for any other shape.
     */
    private fun call(method: String, vararg args: Any?): Any? = send(method, *args).let { r -> await { r() != null }; r()!!.single() }

    /**
     * Only the URL, the output directory and the id are set, and the id is what callback events
     * carry first.
     */
    private fun download(path: String, id: String?) =
        DownloadRequest(base + path, dir.path, null, null, null, null, null, null, null, null, null, null, null, null, null, id)

    /**
     * Keeps the events with this name and download id, dropping the id from each argument list.
     */
    private fun events(name: String, id: String) = events.filter { it.first == name && it.second[0] == id }.map { it.second.drop(1) }

    @Test
    fun initializeInfoAndDownload() {
        assertEquals(false, call("isInitialized"))
        assertEquals(InitResult(true, null), call("initialize", InitOptions(true, true)))
        assertEquals(true, call("isInitialized"))
        assertEquals(VersionInfo("yt-dlp " + YoutubeDL.VERSION, "FFmpeg 6.0 (bundled)", "Python 3.8 (bundled)"), call("getVersion"))
        assertEquals(UpdateResult(DownloadStatus.SUCCESS, YoutubeDL.VERSION, "Already up to date"), call("updateYoutubeDL", UpdateChannel.STABLE))
        // The clip comes back as a single format whose size matches the 200,000 bytes served.
        val info = call("getVideoInfo", "$base/clip.mp4") as VideoInfo
        assertEquals(listOf("clip", "mp4", 200_000L), listOf(info.title, info.ext, (info.formats!!.single() as VideoFormat).filesize))
        assertEquals("clip", (call("getVideoInfoWithOptions", "$base/clip.mp4", mapOf("-f" to "best", "--no-playlist" to null)) as VideoInfo).id)

        // The result names the template as given.
        assertEquals(DownloadResult(DownloadStatus.SUCCESS, File(dir, "%(title)s.%(ext)s").absolutePath, null), call("download", download("/clip.mp4", "job")))
        assertArrayEquals(clip, File(dir, "clip.mp4").readBytes())
        assertEquals(listOf(listOf("started"), listOf("completed")), events("onDownloadStateChanged", "job"))
        // The last progress event reports 100 percent and the full byte count.
        assertEquals(listOf(100.0, 200_000L), events("onProgress", "job").last())
        assertEquals(listOf("[download] Destination: " + File(dir, "clip.mp4").path, "info"), events("onLog", "job")[0])

        // A path the server has no context for fails, and the same message arrives through
        // onError.
        val failed = call("download", download("/missing", "bad")) as DownloadResult
        assertEquals(DownloadStatus.ERROR, failed.status)
        assertEquals(listOf(failed.errorMessage), events("onError", "bad").single())
    }

    @Test
    fun cancelAndDetachKillRunningDownloads() {
        call("initialize", InitOptions(false, false))
        val running = send("download", download("/slow.mp4", "a"))
        await { events("onProgress", "a").isNotEmpty() }
        // Cancelling an id with no running download answers false.
        assertEquals(listOf(false, true), listOf(call("cancelDownload", "unknown"), call("cancelDownload", "a")))
        await { running() != null }
        // The cancelled download's own call still replies, as ERROR with the kill message, and its
        // state events include "cancelled".
        assertEquals(DownloadResult(DownloadStatus.ERROR, null, "the process was killed"), running()!!.single())
        assertTrue(listOf("cancelled") in events("onDownloadStateChanged", "a"))

        val detached = send("download", download("/slow.mp4", "b"))
        await { events("onProgress", "b").isNotEmpty() }
        // Detaching from the engine also ends a running download, and its pending call replies
        // with ERROR.
        plugin.onDetachedFromEngine(binding)
        await { detached() != null }
        assertEquals(DownloadStatus.ERROR, (detached()!!.single() as DownloadResult).status)
    }
}
