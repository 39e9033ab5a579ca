/*
 * Collects app diagnostic events in memory and SharedPreferences, then uploads them as one merged
 * Firestore document per user and session, and forwards logs and exceptions to Crashlytics.
 * Callers on any thread hand events to event(), which posts to the main looper, filters the data,
 * persists the buffer and asks schedule() for a flush; error() and dartError() add an event and
 * record an exception. The flush runnable calls upload(), which enforces a daily write cap, signs
 * in anonymously if needed and hands off to send(). A success clears dirty unless new events
 * arrived, while a failure goes through failed() with doubling backoff. start() must run first,
 * because until then queued events are dropped.
 */
package com.torrodex.torrodex.automotive

import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions

import java.util.UUID

import kotlin.math.max
import kotlin.math.min

import org.json.JSONArray
import org.json.JSONObject

object DiagnosticTelemetry {
    private val main = Handler(Looper.getMainLooper())
    private var app: Context? = null
    private var session = ""
    private var events = JSONArray()
    /**
     * Counts every stored event across restarts and is compared with the persisted
     * acknowledgedSequence to tell whether the buffer still holds unsent events.
     */
    private var sequence = 0L
    private var dirty = false
    /**
     * Set from the start of an upload until send's success listener or failed() runs, so only one
     * write is outstanding at a time.
     */
    private var inFlight = false
    /**
     * Time of the last acknowledged upload; it stays 0 until then, which lets the first flush wait
     * only for the requested delay.
     */
    private var sentAt = 0L
    /**
     * Prevents the flush runnable from being posted twice; it is cleared only when the runnable
     * runs.
     */
    private var scheduled = false
    private var retryMs = 5_000L
    /**
     * Holds the last fingerprint and time for each event code, for the five second duplicate
     * check.
     */
    private val recent = LinkedHashMap<String, Pair<String, Long>>()
    private val flush = Runnable {
        scheduled = false
        upload()
    }
    /**
     * Only these keys from an event's data survive filtering.
     */
    private val dataKeys = setOf(
        "state", "count", "playing", "errorCode", "allowed", "width", "height",
        "carHost", "component", "sdk",
    )

    fun start(context: Context) {
        // Repeated calls are ignored, so the session and the restored buffer are set up once per
        // process.
        if (app != null) return
        app = context.applicationContext
        val prefs = cloudDiagnosticsPrefs(context)
        sequence = prefs.getLong("sequence", 0L)
        // Unacknowledged events from a previous run are restored under their old session, so the
        // next upload overwrites that session's document; a corrupt stored array falls back to an
        // empty one.
        if (sequence > prefs.getLong("acknowledgedSequence", 0L)) {
            session = prefs.getString("pendingSession", null) ?: UUID.randomUUID().toString()
            events = runCatching { JSONArray(prefs.getString("pendingEvents", "[]")) }
                .getOrDefault(JSONArray())
        } else {
            session = UUID.randomUUID().toString()
            events = JSONArray()
        }
        withFirebase {
            setCustomKey("flavor", "legacy")
            setCustomKey("diagnostic_session", session)
            setCustomKey("android_sdk", Build.VERSION.SDK_INT)
        }
        event("process_started")
    }

    fun status(context: Context): Map<String, Any?> {
        val prefs = cloudDiagnosticsPrefs(context)
        return mapOf(
            "project" to "your-firebase-project-id",
            "lastSuccessMs" to prefs.getLong("lastSuccessMs", 0),
            "pending" to (sequence > prefs.getLong("acknowledgedSequence", 0)),
            "lastError" to prefs.getString("lastError", null),
        )
    }

    fun event(code: String, data: Map<String, Any?> = emptyMap()) {
        // Codes must start with a lowercase letter and have at most 64 lowercase letters, digits
        // or underscores; anything else is silently ignored.
        if (!code.matches(Regex("[a-z][a-z0-9_]{0,63}"))) return
        // All buffer work runs on the main looper, which serializes it with the flush runnable.
        main.post {
            val context = app ?: return@post
            val safe = LinkedHashMap<String, Any>()
            for ((key, value) in data) {
                if (key !in dataKeys) continue
                // Values other than Boolean, Int, Long or a short string of letters, digits,
                // underscore, dot or dash are dropped.
                when (value) {
                    is Boolean,
                    is Int,
                    is Long,
                    -> safe[key] = value
                    is String ->
                        if (value.matches(Regex("[a-zA-Z0-9_.-]{1,64}"))) safe[key] = value
                }
            }
            val now = System.currentTimeMillis()
            val fingerprint = code + JSONObject(safe).toString()
            val seen = recent[code]
            // Drop an identical event repeated within five seconds.
            if (seen?.first == fingerprint && now - seen.second < 5_000) return@post
            // The map is cleared whole once it exceeds 128 codes, so a duplicate right after a
            // clear is stored again.
            if (recent.size > 128) recent.clear()
            recent[code] = fingerprint to now
            val old = events
            // At 64 events the buffer becomes the first 8 plus the latest 55, 63 in all, and the
            // new event brings it back to 64; the events in between are lost.
            if (old.length() >= 64) {
                // Keep the first 8 and the latest 55 events.
                events = JSONArray()
                for (i in 0 until 8) events.put(old[i])
                for (i in old.length() - 55 until old.length()) events.put(old[i])
            }
            events.put(JSONObject()
                .put("timeMs", now)
                .put("versionCode", 22)
                .put("code", code)
                .put("data", JSONObject(safe)))
            // The buffer and sequence are persisted with every event, so a restart can resend
            // them.
            sequence++
            dirty = true
            cloudDiagnosticsPrefs(context).edit()
                .putString("pendingSession", session).putString("pendingEvents", events.toString())
                .putLong("sequence", sequence).apply()
            withFirebase { log("auto:" + code + " " + JSONObject(safe)) }
            // Requests a flush in 3 seconds, but schedule() may stretch that or ignore it if a
            // flush is already pending.
            schedule(3_000)
        }
    }

    fun error(code: String, error: Throwable) {
        // An anonymous class has an empty simple name, which the string filter in event() then
        // drops.
        val state = error.javaClass.simpleName.take(64)
        event(code, mapOf("state" to state))
        withFirebase {
            // The wrapper carries the original stack trace but not its message or cause.
            recordException(
                RuntimeException("TorroDex:" + code + ":" + error.javaClass.simpleName)
                    .apply { stackTrace = error.stackTrace },
            )
        }
    }

    fun dartError(type: String, frames: List<Map<String, Any?>>, fatal: Boolean) {
        // Types outside the allowed characters are replaced with DartError.
        val sourceType = type.takeIf { it.matches(Regex("[a-zA-Z0-9_]{1,64}")) } ?: "DartError"
        val dartException = RuntimeException("Dart:" + sourceType).apply {
            // At most 30 frames are kept; a missing or disallowed method or file becomes unknown,
            // and a missing line becomes -1.
            stackTrace = frames.take(30).map { frame ->
                StackTraceElement(
                    "dart", frame.text("method"),
                    frame.text("file"),
                    (frame["line"] as? Number)?.toInt() ?: -1,
                )
            }.toTypedArray()
        }
        event(if (fatal) "dart_unhandled" else "dart_framework", mapOf("state" to sourceType))
        withFirebase { recordException(dartException) }
    }

    private fun Map<String, Any?>.text(key: String): String =
        (this[key] as? String)
            ?.takeIf { it.matches(Regex("[a-zA-Z0-9_.\$<>/-]{1,140}")) } ?: "unknown"

    private fun schedule(delayMs: Long) {
        if (scheduled) return
        scheduled = true
        // Keeps at least 20 seconds between successful uploads. For example, if the last upload
        // was 5 s ago and delayMs is 3000, remaining is 15000 and the flush waits 15 s. Before any
        // success sentAt is 0, so remaining is far negative and delayMs wins.
        val remaining = 20_000 - (System.currentTimeMillis() - sentAt)
        main.postDelayed(flush, max(delayMs, remaining))
    }

    private fun upload() {
        val context = app ?: return
        if (!dirty || inFlight) return
        val prefs = cloudDiagnosticsPrefs(context)
        // Days are counted from the epoch in UTC, and the write counter restarts when writeDay
        // differs from today.
        val day = System.currentTimeMillis() / 86_400_000L
        val writes = if (prefs.getLong("writeDay", -1) == day) prefs.getInt("writes", 0) else 0
        // At 300 writes in a day, uploads are put off an hour at a time; dirty stays set, so
        // events keep accumulating.
        if (writes >= 300) {
            schedule(3_600_000)
            return
        }
        inFlight = true
        try {
            val auth = FirebaseAuth.getInstance()
            val user = auth.currentUser
            // With no signed-in user, an anonymous sign-in runs first and send() starts only from
            // its success listener.
            if (user != null) send(user.uid, writes, day) else auth.signInAnonymously()
                .addOnSuccessListener { send(it.user!!.uid, writes, day) }
                .addOnFailureListener { failed(it) }
        } catch (error: Exception) {
            failed(error)
        }
    }

    private fun send(uid: String, writes: Int, day: Long) {
        val context = app ?: return
        // Snapshot of the sequence being sent; events added during the write raise sequence, so a
        // success leaves dirty set and schedules another upload.
        val cloudSequence = sequence
        // The daily counter is raised before the write, so failed attempts also count toward the
        // cap.
        context.cloudDiagnosticsPrefs().edit()
            .putLong("writeDay", day).putInt("writes", writes + 1).apply()
        val payload = mapOf<String, Any>(
            "schema" to 1,
            "version" to "1.0.15",
            "versionCode" to 22,
            "flavor" to "legacy",
            "updatedAt" to FieldValue.serverTimestamp(),
            "sequence" to cloudSequence,
            "environment" to environment(context),
            "eventsJson" to events.toString(),
        )
        FirebaseFirestore.getInstance().collection("diagnostics").document(uid)
            .collection("sessions").document(session)
            .set(payload, SetOptions.merge())
            .addOnSuccessListener {
                inFlight = false
                sentAt = System.currentTimeMillis()
                retryMs = 5_000
                dirty = sequence != cloudSequence
                context.cloudDiagnosticsPrefs().edit()
                    .putLong("acknowledgedSequence", cloudSequence)
                    .putLong("lastSuccessMs", sentAt)
                    .putString("lastError", null)
                    .apply()
                Log.i("SZKTelemetry", "Firestore acknowledged sequence=" + cloudSequence)
                if (dirty) schedule(20_000)
            }
            .addOnFailureListener { failed(it) }
    }

    private inline fun withFirebase(block: FirebaseCrashlytics.() -> Unit) {
        // Any Crashlytics failure is swallowed so it does not reach the caller.
        runCatching { FirebaseCrashlytics.getInstance().block() }
    }

    private fun environment(context: Context): Map<String, Any?> {
        // Install source info exists only from API 30; below that the older installer lookup is
        // used.
        val installInfo = if (Build.VERSION.SDK_INT >= 30) {
            runCatching { context.packageManager.getInstallSourceInfo(context.packageName) }.getOrNull()
        } else {
            null
        }
        val installing = if (Build.VERSION.SDK_INT >= 30) {
            installInfo?.installingPackageName
        } else {
            @Suppress("DEPRECATION") context.packageManager.getInstallerPackageName(context.packageName)
        }
        // Gives the package's version name, unknown if it has none, or missing if the lookup
        // throws, as it does when the package is not installed.
        val androidAuto = runCatching {
            context.packageManager.getPackageInfo("com.google.android.projection.gearhead", 0).versionName ?: "unknown"
        }.getOrDefault("missing")
        // With Map.plus, the keys listed here override equal keys from cloudSnapshot.
        return CarInstallState.cloudSnapshot(context) + mapOf(
            "sdk" to Build.VERSION.SDK_INT,
            "android" to Build.VERSION.RELEASE.take(32),
            "manufacturer" to Build.MANUFACTURER.take(40),
            "model" to Build.MODEL.take(60),
            "emulator" to (
                Build.FINGERPRINT.startsWith("google/sdk_gphone") ||
                    Build.MODEL.contains("sdk_gphone")
            ),
            "installing" to installing.installer(context),
            "initiating" to installInfo?.initiatingPackageName.installer(context),
            "androidAuto" to androidAuto.take(80),
            "hostTrusted" to AndroidAutoHostTrust.isTrusted(context),
        )
    }

    /**
     * Only the listed installers and this app's own package are reported by name; any other
     * becomes other, and null becomes none.
     */
    private fun String?.installer(context: Context): String = when (this) {
        null -> "none"
        "com.android.vending",
        "com.google.android.packageinstaller",
        "com.android.packageinstaller",
        "com.android.shell",
        context.packageName,
        -> this
        else -> "other"
    }

    private fun failed(error: Exception) {
        inFlight = false
        app?.cloudDiagnosticsPrefs()?.edit()
            ?.putString("lastError", error.javaClass.simpleName)
            ?.apply()
        Log.w("SZKTelemetry", "Upload pending: " + error.javaClass.simpleName)
        // Backoff doubles with each failure from 5 s to 10 s, 20 s and so on, up to 300 s; a
        // success resets it to 5 s.
        retryMs = min(retryMs * 2, 300_000)
        schedule(retryMs)
    }

    private fun Context.cloudDiagnosticsPrefs() =
        getSharedPreferences("cloud_diagnostics", Context.MODE_PRIVATE)

    /**
     * Both functions would compile to the same JVM signature, so this one gets a different JVM
     * name.
     */
    @JvmName("prefsOf")
    private fun cloudDiagnosticsPrefs(context: Context) = context.cloudDiagnosticsPrefs()
}
