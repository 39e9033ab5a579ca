/*
 * Tests AutomotiveDiagnostics against Robolectric's preferences and package manager. record is
 * checked for three things: it sends legacy_bind stages to the "legacy_host" store and media_root
 * to "browser_host", it trims the legacy log, and it formats a cause chain. collect is checked for
 * the facts it reports about the install source, the Android Auto package, its signer and the host
 * state.
 */
package com.torrodex.torrodex.automotive

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.Signature
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AutomotiveDiagnosticsTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun recordKeepsTheLastTwelveEventsPerHostKind() {
        // Fifteen events go into a log that keeps twelve. Events 1 to 3 are dropped, so the first
        // kept is legacy_bind_4, and the status holds the last message.
        for (i in 1..15) AutomotiveDiagnostics.record(app, "legacy_bind_$i", "bağlandı $i")
        // The cause chain is written as each throwable's toString, outermost first, joined by " <-
        // ".
        AutomotiveDiagnostics.record(app, "media_root", "kök", java.io.IOException("a", java.io.EOFException("b")))
        val legacy = app.getSharedPreferences("legacy_host", Context.MODE_PRIVATE)
        val events = JSONArray(legacy.getString("events", "[]"))
        assertEquals(12, events.length())
        assertEquals("legacy_bind_4", events.getJSONObject(0).getString("stage"))
        assertEquals("bağlandı 15", legacy.getString("status", null))
        val media = app.getSharedPreferences("browser_host", Context.MODE_PRIVATE)
        assertEquals("media_root", media.getString("stage", null))
        assertEquals("java.io.IOException: a <- java.io.EOFException: b", media.getString("detail", null))
    }

    @Test
    fun collectReportsInstallSignerAndServiceFacts() {
        val packages = shadowOf(app.packageManager)
        // The Android Auto package is installed with a one-certificate signature that the trust
        // check does not accept. So legacySignerTrusted is false and the legacy factory reports it
        // was not loaded.
        packages.installPackage(PackageInfo().apply {
            packageName = AndroidAutoHostTrust.PACKAGE
            versionName = "12.3"
            @Suppress("DEPRECATION")
            signatures = arrayOf(Signature(byteArrayOf(1, 2, 3)))
        })
        // Both the installing and the initiating package are set. collect reports the installing
        // one.
        packages.setInstallSourceInfo(app.packageName, "com.android.vending", "com.android.vending")

        val facts = AutomotiveDiagnostics.collect(app, false)
        assertEquals("com.android.vending", facts["installing"])
        assertEquals(true, facts["carInstallRecordReady"])
        assertEquals(listOf("template", "media"), facts["descriptorUses"])
        assertEquals(false, facts["legacySignerTrusted"])
        assertEquals(mapOf("result" to "not_loaded_untrusted_or_missing_host"), facts["legacyFactory"])
        assertEquals("12.3", (facts["androidAuto"] as Map<*, *>)["version"])
        assertEquals("shared_media_projection_component", facts["discoveryMode"])
        // No host has connected in this test, so the status is the not-yet-connected text.
        assertEquals("Host henüz bağlanmadı", facts["hostStatus"])
    }
}
