/*
 * Checks that native and Dart errors reach both Crashlytics and the pending diagnostic events.
 * Each error yields one recorded exception with a prefixed message, and one event whose code tells
 * its kind and whose data carries the error type as state. Invalid names fall back to "unknown"
 * for frames and "DartError" for the type.
 */
package com.torrodex.torrodex.automotive

import android.content.Context
import android.os.Looper
import com.google.firebase.crashlytics.FirebaseCrashlytics
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TelemetryErrorsTest {
    @Test
    fun nativeAndDartErrorsAreRecordedAndReported() {
        DiagnosticTelemetry.error("media_error", IllegalStateException("boom"))
        DiagnosticTelemetry.dartError(
            "FlutterError",
            listOf(mapOf("method" to "build", "file" to "main.dart", "line" to 12), mapOf("method" to "bad name!")),
            true,
        )
        // An invalid type is recorded as DartError, with no frames.
        DiagnosticTelemetry.dartError("not valid!", emptyList(), false)
        // The events are written through the main looper, so it is idled before they are read.
        shadowOf(Looper.getMainLooper()).idle()

        val recorded = FirebaseCrashlytics.getInstance().recordedExceptions
        assertEquals(
            listOf("TorroDex:media_error:IllegalStateException", "Dart:FlutterError", "Dart:DartError"),
            recorded.map { it.message },
        )
        assertEquals(
            listOf("dart.build(main.dart:12)", "dart.unknown(unknown)"),
            recorded[1].stackTrace.map { it.toString() },
        )
        val events = JSONArray(
            RuntimeEnvironment.getApplication().getSharedPreferences("cloud_diagnostics", Context.MODE_PRIVATE)
                .getString("pendingEvents", "[]"),
        )
        // A fatal Dart error gives code dart_unhandled and a non-fatal one dart_framework.
        assertEquals(
            listOf("media_error:IllegalStateException", "dart_unhandled:FlutterError", "dart_framework:DartError"),
            (2 until events.length()).map { events.getJSONObject(it).let { e -> e.getString("code") + ":" + e.getJSONObject("data").getString("state") } },
        )
    }
}
