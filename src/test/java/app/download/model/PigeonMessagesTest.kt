/*
 * Round-trips each message and enum type through ApiMessageCodec, and checks how
 * ResultCallbackReply turns channel replies into results. Encoding and then decoding must give
 * back an equal value for every listed type. The reply cases cover success, full and short error
 * lists, and a missing reply.
 */
package app.download.model

import java.nio.ByteBuffer
import java.nio.ByteOrder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class PigeonMessagesTest {
    private val codec = ApiMessageCodec()

    @Test
    fun codecWritesAndReadsBackEachType() {
        val format = VideoFormat("22", "720p", "mp4", "u", 1280, 720, 30, 5_000_000, 1500, "avc1", "mp4a", "1280x720")
        val values = listOf(
            UpdateChannel.NIGHTLY, DownloadStatus.ERROR, ResultCode.CANCELLED, StatusCode.INFO,
            InitOptions(true, false), InitResult(false, "no"), UpdateResult(DownloadStatus.SUCCESS, "1.0", null), format,
            VideoInfo("id", "t", "d", "up", "upId", "upUrl", "ch", "chUrl", 60, 7, 3, "th", "u", listOf(format), "mp4", 1280, 720, 30, "avc1", "mp4a"),
            DownloadRequest("u", "/out", "%(id)s.%(ext)s", "best", true, true, "mp3", 5, true, false, true, "en", false, true, mapOf("--x" to "1"), "p"),
            DownloadResult(DownloadStatus.SUCCESS, "/out/a.mp4", null), VersionInfo("a", "b", "c"),
        )
        // Each value goes in a one-item list so the codec writes its type tag, and the decoded
        // list must hold exactly that one value.
        for (value in values) assertEquals(value, codec.decodeMessage(codec.encodeMessage(listOf(value))).let { (it as List<*>).single() })
        // An enum number no entry has decodes to null.
        val unknown = ByteBuffer.allocateDirect(6).order(ByteOrder.nativeOrder()).put(129.toByte()).put(3.toByte()).putInt(9).rewind() as ByteBuffer
        assertNull(codec.decodeMessage(unknown))
    }

    @Test
    fun callbackRepliesReachTheirCallback() {
        val results = mutableListOf<Result<Unit>>()
        val reply = ResultCallbackReply("dev.flutter.pigeon.extractor.YoutubeDLCallback.onLog", 0) { r: Result<Unit> -> results += r }
        // An empty list means success and a three-item list gives code and message; a two-item
        // list still uses its first item as the code, and a null reply becomes a channel-error.
        for (answer in listOf(listOf<Any?>(), listOf("code", "message", null), listOf("short", "message"), null)) reply.reply(answer)
        assertEquals(listOf(null, "code", "short", "channel-error"), results.map { (it.exceptionOrNull() as DownloadException?)?.code })
    }
}
