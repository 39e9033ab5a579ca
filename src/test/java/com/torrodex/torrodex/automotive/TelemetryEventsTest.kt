/*
 * Checks the rules DiagnosticTelemetry.event applies before queuing an event in the
 * "cloud_diagnostics" preferences. An invalid code is dropped, and only some data keys are kept.
 * An identical event within five seconds is dropped, and the queue holds at most 64 events. events
 * idles the main looper, since writes go through it, then reads the pending queue back as JSON
 * objects. Counts are taken relative to the events already queued when the test starts.
 */
package com.torrodex.torrodex.automotive

import android.content.Context
import android.os.Looper
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TelemetryEventsTest {
    private fun events(): List<JSONObject> {
        shadowOf(Looper.getMainLooper()).idle()
        val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("cloud_diagnostics", Context.MODE_PRIVATE)
        val array = JSONArray(prefs.getString("pendingEvents", "[]"))
        return (0 until array.length()).map { array.getJSONObject(it) }
    }

    @Test
    fun eventsAreFilteredDeduplicatedAndCapped() {
        val started = events().size
        // "Bad-Code" is not accepted, so only the media_state event below adds to the queue.
        DiagnosticTelemetry.event("Bad-Code")
        DiagnosticTelemetry.event(
            "media_state",
            mapOf("state" to "ready", "count" to 3, "width" to 1.5, "secret" to "x", "carHost" to "a b"),
        )
        val kept = events()
        assertEquals(started + 1, kept.size)
        // Of the five keys only "state" and "count" survive; width 1.5, "secret" and carHost "a b"
        // are dropped.
        assertEquals("""{"state":"ready","count":3}""", kept.last().getJSONObject("data").toString())

        DiagnosticTelemetry.event("media_state", mapOf("state" to "ready", "count" to 3))
        assertEquals("a repeat within five seconds is dropped", started + 1, events().size)
        // Different data counts as a new event even within the five seconds.
        DiagnosticTelemetry.event("media_state", mapOf("state" to "ended"))
        assertEquals(started + 2, events().size)
        // Sleeping 5.1 s takes the repeat just past the five-second window, so it is accepted
        // again.
        Thread.sleep(5_100)
        DiagnosticTelemetry.event("media_state", mapOf("state" to "ended"))
        assertEquals(started + 3, events().size)

        for (i in 1..70) DiagnosticTelemetry.event("tick_$i")
        val capped = events()
        // With 70 ticks and one slot held by process_started, the newest 63 are tick_8 to tick_70,
        // so index 1 is tick_8 and index 8 is tick_15.
        assertEquals(64, capped.size)
        assertEquals("process_started", capped.first().getString("code"))
        assertEquals("tick_70", capped.last().getString("code"))
        assertEquals("tick_15", capped[8].getString("code"))
    }
}
