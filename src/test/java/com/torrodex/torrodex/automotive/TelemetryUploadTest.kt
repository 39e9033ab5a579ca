/*
 * Checks the upload of pending diagnostic events to a file-backed store whose directory comes from
 * the "firestore.dir" system property. A failed write is recorded in lastError and leaves events
 * pending. A good write stores the session document and acknowledges its sequence. Once the daily
 * counter of writes reaches 300, nothing more is sent. idle advances the main looper's clock in
 * three rounds, so tasks that earlier tasks schedule also run.
 */
package com.torrodex.torrodex.automotive

import android.content.Context
import android.os.Looper
import com.google.firebase.auth.FirebaseAuth
import java.io.File
import java.nio.file.Files
import java.time.Duration
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TelemetryUploadTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = app.getSharedPreferences("cloud_diagnostics", Context.MODE_PRIVATE)

    private fun idle(seconds: Long) {
        repeat(3) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds)) }
    }

    @Test
    fun pendingEventsUploadWithRetryAcknowledgementAndDailyCap() {
        val store = Files.createTempDirectory("firestore").toFile()
        // Pointing the directory at a regular file makes the write fail with
        // FileNotFoundException, and the events stay pending.
        System.setProperty("firestore.dir", File(store, "unwritable").apply { writeText("") }.path)
        idle(3)
        assertEquals("FileNotFoundException", prefs.getString("lastError", null))
        assertEquals(true, DiagnosticTelemetry.status(app)["pending"])

        System.setProperty("firestore.dir", store.path)
        idle(10)
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        val session = prefs.getString("pendingSession", null)
        // The session document lives under the signed-in user's id and the session held in
        // "pendingSession".
        val document = File(store, "diagnostics/$uid/sessions/$session.json")
        val written = JSONObject(document.readText())
        val codes = JSONArray(written.getString("eventsJson")).let { a -> (0 until a.length()).map { a.getJSONObject(it).getString("code") } }
        assertEquals(listOf("process_started", "car_install_state"), codes)
        // Two events give sequence 2, and acknowledgedSequence matching it is what clears
        // "pending" and lastError.
        assertEquals(2L, written.getLong("sequence"))
        assertTrue(written.getLong("updatedAt") > 0)
        assertEquals(false, written.getJSONObject("environment").getBoolean("carInstallReady"))
        assertEquals(2L, prefs.getLong("acknowledgedSequence", 0))
        val status = DiagnosticTelemetry.status(app)
        assertFalse(status["pending"] as Boolean)
        assertNull(status["lastError"])
        assertEquals(2, prefs.getInt("writes", 0))

        // The counter is forced to the cap, so the new event stays queued and the stored document
        // keeps sequence 2.
        prefs.edit().putInt("writes", 300).commit()
        DiagnosticTelemetry.event("over_cap")
        idle(20)
        assertEquals("past 300 writes a day nothing is sent", 2L, JSONObject(document.readText()).getLong("sequence"))
        assertEquals(true, DiagnosticTelemetry.status(app)["pending"])
    }
}
