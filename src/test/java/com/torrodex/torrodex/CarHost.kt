/*
 * A print-only run with no assertions. start drives each stage in turn on one Robolectric
 * application, and every stage pumps the main looper through idle() so posted work runs before
 * results are read. Channel replies are caught in local variables that the stage polls a bounded
 * number of times, so a reply that never comes ends the wait instead of hanging. In the companion,
 * feed turns a plain-text sample file into car-data channel calls, and describe turns a template
 * into printable lines.
 */
package com.torrodex.torrodex

import android.bluetooth.BluetoothManager
import android.content.ComponentName
import android.content.Intent
import android.media.MediaMetadata
import android.os.Looper
import android.service.media.MediaBrowserService
import android.support.v4.media.MediaBrowserCompat
import androidx.car.app.OnDoneCallback
import androidx.car.app.model.GridItem
import androidx.car.app.model.GridTemplate
import androidx.car.app.model.ListTemplate
import androidx.car.app.model.PaneTemplate
import androidx.car.app.model.Row
import androidx.car.app.model.Template
import androidx.car.app.serialization.Bundleable
import androidx.car.app.testing.SessionController
import androidx.car.app.testing.TestCarContext
import androidx.car.app.testing.TestScreenManager
import androidx.lifecycle.Lifecycle
import com.torrodex.torrodex.automotive.LegacyCarService
import com.torrodex.torrodex.automotive.bindPlaybackService
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.StandardMethodCodec
import java.io.File
import kotlin.concurrent.thread
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The start: plays the car host for SzkCarAppService under Robolectric. It launches MainActivity
 * and, playing its Dart side, sends the car-data channel the OBD values and codes of the file that
 * -Dobd names (samples/obd.txt by default); it binds the service, opens the session's first screen,
 * prints its template, then follows each tile to its screen and prints it.
 * Then, as Android Auto would, it binds the media browser, prints its root and hub:obd trees, plays
 * an OBD item and prints the published metadata; and it opens CarParkedActivity and, playing the
 * Dart side of the automotive_media channel, calls catalog, addStream, tvImport with the M3U file
 * that -Dm3u names (samples/tv.m3u by default) and tvState, printing each reply. Last, it connects
 * MainActivity to a stand-in OBD adapter and prints the lines that reach the Dart side.
 */
@RunWith(RobolectricTestRunner::class)
class CarHost {
    @Test
    fun start() {
        val phone = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        feed(phone, File(System.getProperty("obd") ?: "samples/obd.txt"))
        val service = Robolectric.setupService(SzkCarAppService::class.java)
        val carContext = TestCarContext.createCarContext(RuntimeEnvironment.getApplication())
        // Moving the session to RESUMED creates its first screen, which the test screen manager
        // then holds as top.
        SessionController(service.onCreateSession(), carContext, Intent())
            .moveToState(Lifecycle.State.RESUMED)
        val screens = carContext.getCarService(TestScreenManager::class.java)
        val home = screens.top.onGetTemplate() as GridTemplate
        println(describe(home))
        // Tiles come from the home template, read once. Nothing pops a screen, so after each click
        // and idle the print shows whatever is then on top. Done ignores the click's outcome.
        home.singleList!!.items.forEach { item ->
            (item as GridItem).onClickDelegate!!.sendClick(Done)
            idle()
            println(describe(screens.top.onGetTemplate()))
        }
        media()
        phone(File(System.getProperty("m3u") ?: "samples/tv.m3u"))
        obd(phone)
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun media() {
        val app = RuntimeEnvironment.getApplication()
        val component = ComponentName(app, LegacyCarService::class.java)
        val service = Robolectric.setupService(LegacyCarService::class.java)
        // Robolectric returns this binder to any bindService for the component, so
        // MediaBrowserCompat connects to the service in-process.
        shadowOf(app).setComponentNameAndServiceForBindService(
            component, service.onBind(Intent(MediaBrowserService.SERVICE_INTERFACE)),
        )
        val browser = MediaBrowserCompat(app, component, MediaBrowserCompat.ConnectionCallback(), null)
        browser.connect()
        idle()
        // Subscribes, idles so the children are delivered, then unsubscribes; an id that never
        // answers yields an empty list.
        fun children(id: String): List<MediaBrowserCompat.MediaItem> {
            var loaded = emptyList<MediaBrowserCompat.MediaItem>()
            browser.subscribe(id, object : MediaBrowserCompat.SubscriptionCallback() {
                override fun onChildrenLoaded(parentId: String, children: List<MediaBrowserCompat.MediaItem>) {
                    loaded = children
                }
            })
            idle()
            browser.unsubscribe(id)
            return loaded
        }
        fun tree(id: String, depth: Int) {
            children(id).forEach {
                println("  ".repeat(depth) + "${it.mediaId}: ${it.description.title} | ${it.description.subtitle ?: ""}")
                // Recurses only into browsable items whose id does not start with "page|", and
                // only while depth is below 2. A tree started at depth 1 therefore shows at most
                // two levels.
                if (it.isBrowsable && depth < 2 && !it.mediaId!!.startsWith("page|")) tree(it.mediaId!!, depth + 1)
            }
        }
        println("== media browser: ${browser.root}")
        tree(browser.root, 1)
        println("== hub:obd")
        tree("hub:obd", 1)
        // Uses the most recently recorded session; playing through its callback changes the
        // metadata and state printed below.
        val session = MediaSessionHostShadow.sessions.last()
        for (item in listOf("m:Devir", "p:hybrid")) {
            session.callback!!.onPlayFromMediaId(item, null)
            idle()
            val metadata = session.metadata!!
            // Prints the title, artist and album, then the art size when a bitmap is set, then the
            // playback state.
            println(
                "== playing $item: " + listOf(
                    MediaMetadata.METADATA_KEY_TITLE, MediaMetadata.METADATA_KEY_ARTIST, MediaMetadata.METADATA_KEY_ALBUM,
                ).joinToString(" | ") { metadata.getString(it) ?: "" } +
                    (metadata.getBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART)?.let { " | art ${it.width}x${it.height}" } ?: "") +
                    " | state ${session.state?.state}",
            )
        }
        browser.disconnect()
    }

    private fun phone(m3u: File) {
        bindPlaybackService()
        val activity = Robolectric.buildActivity(CarParkedActivity::class.java).setup().get()
        val dart = MethodChannel(activity.flutterEngine!!.dartExecutor.dartSide, "com.torrodex.torrodex/automotive_media")
        // Sends from the Dart side and polls up to 200 times at 25 ms, about five seconds. Errors
        // and missing handlers are printed as text, and no answer at all prints null.
        fun call(method: String, arguments: Any? = null) {
            var reply: Any? = null
            var answered = false
            dart.invokeMethod(method, arguments, object : MethodChannel.Result {
                override fun success(result: Any?) { reply = result; answered = true }
                override fun error(code: String, message: String?, details: Any?) { reply = "error $code: $message"; answered = true }
                override fun notImplemented() { reply = "not implemented"; answered = true }
            })
            for (i in 0 until 200) {
                idle()
                if (answered) break
                Thread.sleep(25)
            }
            println("== $method: $reply")
        }
        call("catalog")
        call("addStream", mapOf("title" to "Yol kamerası", "url" to "https://video.example.com/yol.mp4"))
        call("tvImport", mapOf("name" to m3u.name, "text" to m3u.readText()))
        call("tvState")
    }

    /**
     * Playing the Dart side, connects MainActivity to a stand-in OBD adapter (ELM327-like: it answers
     * each command line on Robolectric's Bluetooth socket streams), sends it commands and prints the
     * lines that reach the Dart side.
     */
    private fun obd(phone: MainActivity) {
        val address = "00:11:22:33:44:55"
        // Robolectric's shadow of the RFCOMM socket exposes the app's writes as outputStreamSink
        // and lets the test supply reads through inputStreamFeeder.
        val socket = shadowOf(
            phone.getSystemService(BluetoothManager::class.java)!!.adapter.getRemoteDevice(address)
                .createRfcommSocketToServiceRecord(MainActivity.SPP),
        )
        val replies = mapOf("ATZ" to "ELM327 v1.5", "ATSP0" to "OK", "010C" to "41 0C 0C D0", "010D" to "41 0D 00")
        // Each line the app writes is answered with its reply from the map, or "?" if unknown,
        // followed by "\r\r>". The loop ends when the sink closes, and as a daemon the thread does
        // not keep the JVM alive.
        thread(isDaemon = true) {
            val commands = socket.outputStreamSink.bufferedReader(Charsets.US_ASCII)
            while (true) {
                val command = commands.readLine() ?: break
                socket.inputStreamFeeder.write("${replies[command] ?: "?"}\r\r>".toByteArray())
            }
        }
        val dart = phone.flutterEngine!!.dartExecutor.dartSide
        val codec = StandardMethodCodec.INSTANCE
        val lines = mutableListOf<Any?>()
        // Messages that the activity sends to the Dart side on the OBD channel are decoded as
        // result envelopes and collected in lines.
        dart.setMessageHandler(MainActivity.OBD_CHANNEL) { message, _ -> lines += codec.decodeEnvelope(message!!) }
        // listen is sent before connect and any command, with no reply handler.
        dart.send(MainActivity.OBD_CHANNEL, codec.encodeMethodCall(MethodCall("listen", null)), null)
        val obd = MethodChannel(dart, MainActivity.CAR_DATA_CHANNEL)
        // Polls up to 200 times at 10 ms and returns quietly if done never holds.
        fun await(done: () -> Boolean) {
            for (i in 0 until 200) {
                idle()
                if (done()) return
                Thread.sleep(10)
            }
        }
        fun call(method: String, arguments: Any? = null) {
            var answered = false
            obd.invokeMethod(method, arguments, object : MethodChannel.Result {
                override fun success(result: Any?) { answered = true; println("== obd $method: ok") }
                override fun error(code: String, message: String?, details: Any?) { answered = true; println("== obd $method: error $code: $message") }
                override fun notImplemented() { answered = true; println("== obd $method: not implemented") }
            })
            await { answered }
        }
        call("connect", mapOf("address" to address))
        // mapOf keeps insertion order, so the commands go out as ATZ, ATSP0, 010C, 010D. The lines
        // past before are the ones that arrived after this command was sent.
        for (command in replies.keys) {
            val before = lines.size
            call("send", mapOf("command" to command))
            await { lines.size > before }
            lines.drop(before).forEach { println("== obd line: $it") }
        }
        call("disconnect")
    }

    /**
     * Click callback that ignores both outcomes.
     */
    object Done : OnDoneCallback {
        override fun onSuccess(response: Bundleable?) = Unit
        override fun onFailure(response: Bundleable) = Unit
    }

    companion object {
        /** Sends the file's values and codes on MainActivity's car-data channel, as the Dart side does. */
        fun feed(phone: MainActivity, file: File) {
            // Reads trimmed "key: value" lines, skipping blank lines and those starting with "#",
            // and splits each at its first colon. "connected" sets the flag, each "dtc" line adds
            // a code, and any other key sets a value, a later duplicate replacing the earlier one.
            // A line with no colon fails the destructuring. For example, "speed: 40" puts "40"
            // under "speed".
            val values = linkedMapOf<String, String>()
            val dtcs = arrayListOf<String>()
            var connected = false
            file.readLines().map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }.forEach { line ->
                val (key, value) = line.split(":", limit = 2).map { it.trim() }
                when (key) {
                    "connected" -> connected = value.toBoolean()
                    "dtc" -> dtcs += value
                    else -> values[key] = value
                }
            }
            val dart = MethodChannel(phone.flutterEngine!!.dartExecutor.dartSide, MainActivity.CAR_DATA_CHANNEL)
            dart.invokeMethod("updateCarData", mapOf("values" to values, "connected" to connected))
            // Each code is split at its first " — " into code and text, so "X1 — text" becomes
            // code "X1" with text "text". A code without that separator fails the destructuring.
            dart.invokeMethod("updateDtcs", dtcs.map { it.split(" — ", limit = 2).let { (code, text) -> mapOf("code" to code, "text" to text) } })
        }

        /** A template as text: its title, then a line an item with its texts and icon tint. */
        fun describe(template: Template): String = buildString {
            // Each item line reads "  title | text1 | text2  [tint]", with a missing title or tint
            // printed as "null".
            fun row(title: Any?, texts: List<Any?>, tint: Any?) =
                append("  ").append(title).append(texts.joinToString("") { " | $it" })
                    .append("  [").append(tint).append("]\n")
            // Any other template type prints only its toString, on one line.
            when (template) {
                is GridTemplate -> {
                    append("== ").append(template.title).append(" (grid)\n")
                    template.singleList!!.items.map { it as GridItem }
                        .forEach { row(it.title, listOf(it.text), it.image?.tint) }
                }
                is ListTemplate -> {
                    append("== ").append(template.title).append(" (list)\n")
                    template.singleList!!.items.map { it as Row }
                        .forEach { row(it.title, it.texts, it.image?.tint) }
                }
                is PaneTemplate -> {
                    append("== ").append(template.title).append(" (pane)\n")
                    template.pane.rows.forEach { row(it.title, it.texts, it.image?.tint) }
                }
                else -> append(template).append('\n')
            }
        }
    }
}
