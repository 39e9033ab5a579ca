/*
 * Tests the screen-capture consent flow and the choice among mirror outputs. answer opens
 * MirrorPermissionActivity for a request, checks that it asks for the system capture prompt, feeds
 * back a result and expects the activity to finish. MirrorCaptureService keeps a state ("idle",
 * "requesting", "starting", "error") that each step is checked against. Consent only counts for
 * the newest request made by beginRequest and made before stop. The last test feeds outputs to
 * MirrorOutputRegistry and records which one its listener is told about.
 */
package com.torrodex.torrodex.automotive

import android.Manifest
import android.app.Activity
import android.app.Application
import android.app.NotificationManager
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.content.pm.ServiceInfo
import android.graphics.SurfaceTexture
import android.media.projection.MediaProjectionManager
import android.net.Uri
import android.view.Surface
import androidx.browser.customtabs.CustomTabsService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MirrorCaptureTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    /** Opens the consent screen for the intent and answers the system's capture prompt. */
    private fun answer(intent: Intent, code: Int, data: Intent?): Activity {
        // setup runs the activity to resumed, where it is expected to start the capture prompt for
        // a result.
        val activity = Robolectric.buildActivity(MirrorPermissionActivity::class.java, intent).setup().get()
        val asked = shadowOf(activity).nextStartedActivityForResult
        // Comparing components checks that the activity asked for the real screen-capture prompt
        // and not some other activity.
        val prompt = (app.getSystemService(Application.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager).createScreenCaptureIntent()
        assertEquals(prompt.component, asked.intent.component)
        shadowOf(activity).receiveResult(asked.intent, code, data)
        assertTrue(activity.isFinishing)
        return activity
    }

    /**
     * The "request" extra ties the consent to the token that beginRequest returned.
     */
    private fun consentScreen(request: String) =
        Intent(app, MirrorPermissionActivity::class.java).putExtra("request", request)

    /**
     * Gives null when no service was started, so absence can be asserted.
     */
    private fun startedService() = shadowOf(app).nextStartedService?.component?.className

    @Test
    fun consentStartsTheCaptureServiceAndStopEndsIt() {
        // beginRequest moves the state to "requesting"; an OK answer for that same request moves
        // it to "starting" and starts the service.
        val request = MirrorCaptureService.beginRequest()
        assertEquals("requesting", MirrorCaptureService.getState())
        answer(consentScreen(request), Activity.RESULT_OK, Intent())
        assertEquals("starting", MirrorCaptureService.getState())
        assertEquals(MirrorCaptureService::class.java.name, startedService())

        // stop resets the state to "idle" and stops the service.
        MirrorCaptureService.stop(app)
        assertEquals("idle", MirrorCaptureService.getState())
        assertEquals(MirrorCaptureService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
    }

    @Test
    fun refusedStaleAndUnusableConsentsStartNoCapture() {
        answer(consentScreen(MirrorCaptureService.beginRequest()), Activity.RESULT_CANCELED, null)
        assertEquals("error" to "Ekran yakalama izni verilmedi", MirrorCaptureService.getState() to MirrorCaptureService.getLastError())

        // Only the newest request counts, and none after stop.
        val old = MirrorCaptureService.beginRequest()
        val newer = MirrorCaptureService.beginRequest()
        answer(consentScreen(old), Activity.RESULT_OK, Intent())
        assertEquals("requesting", MirrorCaptureService.getState())
        MirrorCaptureService.stop(app)
        answer(consentScreen(newer), Activity.RESULT_OK, Intent())
        assertEquals("idle", MirrorCaptureService.getState())
        assertNull(startedService())

        // A consent that yields no projection fails the service, which stops itself.
        val service = Robolectric.buildService(
            MirrorCaptureService::class.java,
            Intent().putExtra("code", Activity.RESULT_OK).putExtra("data", Intent()),
        ).create().startCommand(0, 1).get()
        // An empty data Intent yields no projection, so the service records "error" and stops
        // itself.
        assertEquals("error", MirrorCaptureService.getState())
        assertTrue(shadowOf(service).isStoppedBySelf)
        assertFalse(MirrorCaptureService.isActive)
    }

    @Test
    fun fromTheCarAPhoneNotificationAsksAndThenOpensYouTube() {
        // Without the notification permission the request throws instead of posting.
        assertThrows(IllegalStateException::class.java) { MirrorCaptureService.requestFromPhone(app) }
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // With the permission granted, the request with true as its second argument sets
        // "requesting" and posts notification 6707.
        MirrorCaptureService.requestFromPhone(app, true)
        assertEquals("requesting", MirrorCaptureService.getState())
        val posted = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(6707)
        // The notification's content intent is the consent screen, answered below as if the user
        // tapped it.
        val open = shadowOf(posted.contentIntent).savedIntent

        // A browser with Custom Tabs, for YouTube once the capture is allowed.
        val browser = "com.example.browser"
        shadowOf(app.packageManager).addResolveInfoForIntent(
            Intent(Intent.ACTION_VIEW, Uri.parse("http://")),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = browser; name = "Browser" } },
        )
        shadowOf(app.packageManager).addResolveInfoForIntent(
            Intent(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION).setPackage(browser),
            ResolveInfo().apply { serviceInfo = ServiceInfo().apply { packageName = browser; name = "Tabs" } },
        )
        // Once the capture is allowed, the service starts and YouTube opens in a Custom Tab of the
        // registered browser.
        val activity = answer(open, Activity.RESULT_OK, Intent())
        assertEquals(MirrorCaptureService::class.java.name, startedService())
        val tab = shadowOf(activity).nextStartedActivity
        assertEquals(browser to "https://m.youtube.com/", tab.`package` to tab.dataString)
    }

    @Test
    fun theCarSurfaceWinsOtherwiseTheLastRegistered() {
        val heard = mutableListOf<Boolean?>()
        // The listener hears the carHost flag of the selected output, or null once none is left.
        MirrorOutputRegistry.listener = { heard += it?.carHost }
        val surface = Surface(SurfaceTexture(0))
        val car = Any()
        val phone = Any()
        // Trace: car gives true; phone changes nothing because the car wins; the car's repeat
        // changes nothing; removing the car selects the phone (false); removing the phone gives
        // null. The listener is therefore expected to fire only when the selection changes.
        MirrorOutputRegistry.update(car, surface, 800, 480, 160, true)
        MirrorOutputRegistry.update(phone, surface, 1080, 2400, 420, false)
        MirrorOutputRegistry.update(car, surface, 800, 480, 160, true)
        MirrorOutputRegistry.remove(car)
        MirrorOutputRegistry.remove(phone)
        assertEquals(listOf(true, false, null), heard)
    }
}
