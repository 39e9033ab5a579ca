/*
 * Checks what the application records at process start. One activity is set up and paused, and the
 * main looper is drained. The test then reads back the queued events in the "cloud_diagnostics"
 * preferences, the stored car install state and a Crashlytics custom key.
 */
package com.torrodex.torrodex

import android.app.Activity
import android.content.Context
import android.os.Looper
import com.google.firebase.crashlytics.FirebaseCrashlytics
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SzkApplicationTest {
    @Test
    fun startReportsTheProcessTheInstallStateAndActivities() {
        val app = RuntimeEnvironment.getApplication()
        // setup() brings the activity to resumed and pause() follows it, which gives the last two
        // expected events after the two startup ones.
        Robolectric.buildActivity(Activity::class.java).setup().pause()
        // Idling lets work posted to the main thread run before the preferences are read.
        shadowOf(Looper.getMainLooper()).idle()

        val prefs = app.getSharedPreferences("cloud_diagnostics", Context.MODE_PRIVATE)
        val events = JSONArray(prefs.getString("pendingEvents", "[]"))
        assertEquals(
            listOf("process_started", "car_install_state", "phone_resumed", "phone_paused"),
            (0 until events.length()).map { events.getJSONObject(it).getString("code") },
        )
        // Index 1 is the car_install_state event. Its data and the "car_install" preferences both
        // hold "none" here.
        assertEquals("none", events.getJSONObject(1).getJSONObject("data").getString("state"))
        assertEquals("none", app.getSharedPreferences("car_install", Context.MODE_PRIVATE).getString("state", null))
        assertEquals("legacy", FirebaseCrashlytics.getInstance().customKeys["flavor"])
    }
}
