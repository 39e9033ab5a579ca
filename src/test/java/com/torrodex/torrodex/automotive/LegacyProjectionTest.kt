/*
 * Drives the legacy car service and car activity under Robolectric to check which binds succeed
 * and when visuals may show. The service test binds three intents, then reads the stages written
 * to two preference files. The activity test reports sensor values through Car.sensors() and finds
 * the activity's FlutterView through the window manager. It then plays the Dart end of the
 * MediaBridge channel on that engine: it records each vehicleSection call and asks for status
 * after every change to read the allowed flag.
 */
package com.torrodex.torrodex.automotive

import android.content.Context
import android.content.Intent
import android.view.ViewGroup
import android.view.WindowManager
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWindowManagerImpl
import io.flutter.embedding.android.FlutterView
import io.flutter.plugin.common.MethodChannel
import android.service.media.MediaBrowserService
import android.support.car.Car
import android.support.car.hardware.CarSensorEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The legacy projection: LegacyCarService's binds and LegacyCarActivity's driving-status gate. */
@RunWith(RobolectricTestRunner::class)
class LegacyProjectionTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun mediaBindsReachTheBrowserWhileUntrustedProjectionIsRefused() {
        val service = Robolectric.setupService(LegacyCarService::class.java)
        // Only the media browser action yields a binder; the two intents below both get null.
        assertNotNull(service.onBind(Intent(MediaBrowserService.SERVICE_INTERFACE)))
        assertNull(service.onBind(Intent("com.example.BIND")))
        assertNull(service.onBind(Intent(Intent.ACTION_MAIN)))
        // After the refused binds, "legacy_host" is expected to hold stage "signer_rejected",
        // while "browser_host" holds the stage left by the media bind.
        val host = app.getSharedPreferences("legacy_host", Context.MODE_PRIVATE)
        assertEquals("signer_rejected", host.getString("stage", null))
        assertEquals("media_binder_requested", app.getSharedPreferences("browser_host", Context.MODE_PRIVATE).getString("stage", null))
        // With no visual host available, a request for a section is refused outright and returns
        // false.
        assertEquals(false, service.visualHostAvailable())
        assertEquals(false, service.requestVisualSection("youtube"))
    }

    @Test
    fun drivingStatusGatesVisualsAndHoldsASectionUntilParked() {
        bindPlaybackService()
        // The value reported with 11 is later changed to 0 and then 1; the test expects allowed
        // false for 2 and 1 and true for 0.
        Car.sensors().report(CarSensorEvent(11, 2))
        val activity = LegacyCarActivity().apply { attach(app) }
        activity.onCreate(null)
        activity.onResume()
        // The activity is expected to add exactly one view to the window manager, whose first
        // child is the FlutterView holding the engine.
        val screen = Shadow.extract<ShadowWindowManagerImpl>(app.getSystemService(WindowManager::class.java)).views.single() as ViewGroup
        val engine = (screen.getChildAt(0) as FlutterView).attachedFlutterEngine
        val sections = mutableListOf<Any?>()
        val dart = MethodChannel(engine.dartExecutor.dartSide, MediaBridge.CHANNEL)
        // Every call from the activity gets a success reply, so none is left waiting.
        dart.setMethodCallHandler { call, result -> if (call.method == "vehicleSection") sections += call.arguments; result.success(null) }
        // The status reply must arrive before invokeMethod returns; otherwise status stays null
        // and the !! throws.
        fun allowed(): Any? {
            var status: Map<*, *>? = null
            dart.invokeMethod("status", null, object : MethodChannel.Result {
                override fun success(result: Any?) { status = result as Map<*, *> }
                override fun error(code: String, message: String?, details: Any?) = Unit
                override fun notImplemented() = Unit
            })
            return status!!["allowed"]
        }
        // A section asked for while the gate is shut is held back, not sent.
        activity.openSection("video")
        assertEquals(false, allowed())
        assertEquals(emptyList<Any?>(), sections)

        // Once the value turns 0, the held "video" section is delivered.
        Car.sensors().report(CarSensorEvent(11, 0))
        assertEquals(true, allowed())
        assertEquals(listOf<Any?>("video"), sections)
        Car.sensors().report(CarSensorEvent(11, 1))
        assertEquals(false, allowed())
        activity.onPause()
        assertEquals("the gate opens when the car screen pauses", true, allowed())
        activity.onDestroy()
        assertEquals(false, activity.isHostAlive)
    }
}
