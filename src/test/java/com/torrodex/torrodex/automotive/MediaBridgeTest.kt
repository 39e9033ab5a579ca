/*
 * Exercises the automotive_media channel by calling it the way the Dart side would, through
 * DartEnd's engine and bridge. ask sends one call and pumps the main looper until a reply comes,
 * folding errors and notImplemented into strings so tests compare them directly. connected waits
 * for the bridge's controller first, since playback commands need it. The tests cover the catalog
 * and playback on the phone, the visual gate on a car host, TV and error reporting, and opening
 * web pages from phone or car.
 */
package com.torrodex.torrodex.automotive

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.content.pm.ServiceInfo
import android.net.Uri
import android.os.Looper
import androidx.browser.customtabs.CustomTabsService
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.torrodex.torrodex.ObdCarData
import io.flutter.plugin.common.MethodChannel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The automotive_media channel, played from the Dart side. */
@RunWith(RobolectricTestRunner::class)
class MediaBridgeTest {
    /** The reply to a call, waiting for replies that come later; an error reads "CODE: message". */
    private fun DartEnd.ask(method: String, arguments: Any? = null): Any? {
        // Both vars are set from the reply callback, which may run during invokeMethod or on a
        // later looper turn.
        var reply: Any? = null
        var answered = false
        MethodChannel(engine.dartExecutor.dartSide, MediaBridge.CHANNEL).invokeMethod(method, arguments, object : MethodChannel.Result {
            override fun success(result: Any?) { reply = result; answered = true }
            override fun error(code: String, message: String?, details: Any?) { reply = "$code: $message"; answered = true }
            override fun notImplemented() { reply = "notImplemented"; answered = true }
        })
        // Up to 200 rounds of idling and 10 ms sleeps, about two seconds; with no reply in that
        // time the result stays null.
        repeat(200) { if (!answered) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) } }
        return reply
    }

    private fun DartEnd.connected(): DartEnd {
        // Uses the same two-second bound as ask and returns this for chaining; it does not fail if
        // the controller never connects.
        repeat(200) { if (bridge.controller?.isConnected != true) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) } }
        return this
    }

    @Test
    fun mediaCommandsPlayAndManageTheCatalog() {
        val dart = DartEnd().connected()
        assertEquals(listOf(mapOf("id" to "demo", "title" to "Yerel video denemesi", "video" to true)), dart.ask("catalog"))
        // A plain HTTP address is refused, while the HTTPS one below is added and returns a map
        // carrying its id.
        assertEquals("MEDIA: Geçerli HTTPS medya adresi gerekli", dart.ask("addStream", mapOf("title" to "a", "url" to "http://x.example/a.mp4")))
        val added = dart.ask("addStream", mapOf("title" to "Yol", "url" to "https://x.example/a.mp4")) as Map<*, *>
        assertEquals("MEDIA: Geçersiz medya kimliği", dart.ask("play", mapOf("id" to "nope")))

        dart.ask("play", mapOf("id" to "demo"))
        val status = dart.ask("status") as Map<*, *>
        // On a phone end the gate is open, so status shows allowed true with the demo item
        // playing.
        assertEquals(listOf(true, "demo", true), listOf(status["connected"], status["id"], status["allowed"]))
        // Removing the added stream leaves only the built-in demo item, which itself cannot be
        // removed.
        dart.ask("remove", mapOf("id" to added["id"]))
        assertEquals(1, (dart.ask("catalog") as List<*>).size)
        assertTrue((dart.ask("remove", mapOf("id" to "demo")) as String).startsWith("MEDIA: Yerleşik"))

        ObdCarData.update(mapOf("Devir" to "700"), true)
        assertEquals(mapOf("Devir" to "700"), (dart.ask("obdSnapshot") as Map<*, *>)["values"])
        // With the installer recorded as com.android.vending, environment reports that package
        // under "installing".
        shadowOf(RuntimeEnvironment.getApplication().packageManager)
            .setInstallSourceInfo("com.torrodex.torrodex", null, "com.android.vending")
        val environment = dart.ask("environment") as Map<*, *>
        assertEquals(listOf(true, "projection", "com.android.vending", true), listOf(environment["legacy"], environment["entryMode"], environment["installing"], environment["carInstallReady"]))
        assertEquals("notImplemented", dart.ask("nothing"))
    }

    @Test
    fun theCarGateBlocksVisualsPausesAndResumesWhatItPaused() {
        val car = DartEnd(carHost = true).connected()
        // A car host starts with the gate shut, so play is refused until allowed is set.
        assertEquals("MEDIA: Araç park durumu doğrulanamadı veya görüntü kullanımı kısıtlı", car.ask("play", mapOf("id" to "demo")))
        car.bridge.allowed = true
        car.ask("play", mapOf("id" to "demo"))
        // Each gate change is followed by a status call before playWhenReady is checked; closing
        // pauses playback and reopening resumes what the gate paused.
        car.bridge.allowed = false
        car.ask("status")
        assertEquals(false, car.bridge.controller!!.playWhenReady)
        car.bridge.allowed = true
        car.ask("status")
        assertEquals(true, car.bridge.controller!!.playWhenReady)

        assertEquals("MEDIA: TV kaynaklarını telefondaki TV ekranından ekleyin.", car.ask("tvImport", mapOf("text" to "#EXTM3U")))
        // Only "video" is forwarded to Dart; the "settings" request sends no vehicleSection call.
        car.bridge.openVehicleSection("video")
        car.bridge.openVehicleSection("settings")
        assertEquals(listOf("video"), car.calls.filter { it.first == "vehicleSection" }.map { it.second })
    }

    @Test
    fun tvCallsReplyFromTheWorkerAndDartErrorsAreRecorded() {
        val dart = DartEnd()
        val list = "#EXTM3U\n#EXTINF:-1,Bir\nhttps://tv.example/1.m3u8\n"
        assertEquals(1, (dart.ask("tvImport", mapOf("name" to "Liste", "text" to list)) as Map<*, *>)["channels"])
        assertEquals("TV: Geçerli bir M3U kanal listesi gerekli.", dart.ask("tvImport", mapOf("name" to "Bozuk", "text" to "kanal")))
        // tvState counts the newly imported channel plus one that was already present.
        assertEquals(2, ((dart.ask("tvState") as Map<*, *>)["channels"] as List<*>).size)

        dart.ask("reportDartError", mapOf("type" to "StateError", "frames" to listOf(mapOf("method" to "main", "file" to "a.dart", "line" to 3)), "fatal" to false))
        val recorded = FirebaseCrashlytics.getInstance().recordedExceptions.last()
        assertEquals("Dart:StateError", recorded.message)
        assertEquals("dart.main(a.dart:3)", recorded.stackTrace.single().toString())
    }

    @Test
    fun externalPagesOpenInACustomTabOnThePhoneAndByNotificationFromTheCar() {
        val phone = DartEnd()
        phone.ask("browserOpen", mapOf("url" to "https://example.com/a"))
        // Without a browser offering Custom Tabs, opening externally on the phone fails with this
        // message.
        assertEquals("MEDIA: Telefonda Custom Tabs destekleyen bir tarayıcı gerekli.", phone.ask("browserExternal"))

        val app = RuntimeEnvironment.getApplication()
        val packages = shadowOf(app.packageManager)
        // The browser must both resolve an http view intent and offer the Custom Tabs service in
        // the same package.
        val browser = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.example.browser"; name = "Main" } }
        packages.addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse("http://")), browser)
        packages.addResolveInfoForIntent(
            Intent(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION).setPackage("com.example.browser"),
            ResolveInfo().apply { serviceInfo = ServiceInfo().apply { packageName = "com.example.browser"; name = "Tabs" } },
        )
        phone.ask("browserExternal")
        val tab = shadowOf(app).nextStartedActivity
        assertEquals(listOf("com.example.browser", "https://example.com/a"), listOf(tab.`package`, tab.dataString))

        // From a car host, the page is offered to the phone as notification 6705 once the
        // notification permission is granted.
        val car = DartEnd(carHost = true).also { it.bridge.allowed = true }
        car.ask("browserOpen", mapOf("url" to "https://example.com/b"))
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        car.ask("browserExternal")
        val posted = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(6705)
        assertEquals("Web sayfasını telefonda açın", posted.extras.getString(Notification.EXTRA_TITLE))
    }
}
