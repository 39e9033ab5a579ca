/*
 * Builds a diagnostic snapshot of how this app presents itself to car hosts, and keeps a short log
 * of host connection events. record stores each event in one of two preference files, chosen by
 * stage prefix, and collect later reads the same keys back, using placeholder values when nothing
 * has been recorded. collect also gathers installer data, the automotive descriptor's uses
 * entries, the Android Auto signer digests and this app's own exported projection and media
 * services. Only when the legacy resource flag is set and the host signer is trusted does it also
 * probe the host's factory class through reflection.
 */
package com.torrodex.torrodex.automotive

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.service.media.MediaBrowserService
import android.util.Log

import com.torrodex.torrodex.R

import java.io.IOException

import org.json.JSONArray
import org.json.JSONObject
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException

object AutomotiveDiagnostics {
    @Throws(IOException::class, XmlPullParserException::class)
    fun collect(context: Context, carHost: Boolean): Map<String, Any?> {
        val packages = context.packageManager
        val prefs = context.getSharedPreferences("legacy_host", Context.MODE_PRIVATE)
        val mediaPrefs = context.getSharedPreferences("browser_host", Context.MODE_PRIVATE)
        val trusted = AndroidAutoHostTrust.isTrusted(context)
        val legacy = context.resources.getBoolean(R.bool.legacy_projection)
        // getInstallSourceInfo exists only from API 30, and any failure becomes null, which leaves
        // both installer fields null. Below API 30 the initiating field is always null.
        val source = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            runCatching { packages.getInstallSourceInfo(context.packageName) }.getOrNull()
        } else {
            null
        }
        val projection = query(
            context,
            packages,
            "android.intent.action.MAIN",
            "com.google.android.gms.car.category.CATEGORY_PROJECTION",
        )
        val media = query(context, packages, MediaBrowserService.SERVICE_INTERFACE)
        // A component found by both queries appears once in discoveryComponents; for example,
        // projection [A] and media [A, B] give [A, B] and a count of 2. The preference defaults
        // stand for a host or browser that has never reached record.
        return mapOf(
            "schema" to 1,
            "appVersion" to "1.0.15",
            "appVersionCode" to 22,
            "cloudDiagnostics" to DiagnosticTelemetry.status(context),
            "flavor" to "legacy",
            "androidRelease" to Build.VERSION.RELEASE,
            "androidSdk" to Build.VERSION.SDK_INT,
            "carHost" to carHost,
            "installing" to if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) source?.installingPackageName
            else @Suppress("DEPRECATION") packages.getInstallerPackageName(context.packageName),
            "initiating" to source?.initiatingPackageName,
            "carInstallRecordReady" to CarInstallState.ready(context),
            "carInstallState" to CarInstallState.details(context),
            "androidBuild" to Build.DISPLAY,
            "securityPatch" to Build.VERSION.SECURITY_PATCH,
            "descriptorUses" to descriptor(context),
            "androidAuto" to packageInfo(context, AndroidAutoHostTrust.PACKAGE),
            "legacySignerTrusted" to trusted,
            "expectedLegacyCertificateSha256" to AndroidAutoHostTrust.RELEASE_SHA256,
            "gmsSignerEqualityRequired" to false,
            "legacyFactory" to if (legacy) factoryProbe(context, trusted)
            else mapOf("result" to "not_used_in_standard"),
            "projectionServices" to projection,
            "mediaServices" to media,
            "discoveryComponents" to (projection + media).distinct(),
            "discoveryEntryCount" to (projection + media).distinct().size,
            "discoveryMode" to if (legacy) "shared_media_projection_component"
            else "standard_media",
            "browserStage" to mediaPrefs.getString("stage", "not_observed"),
            "browserStatus" to mediaPrefs.getString(
                "status",
                "Standart araç bağlantısı henüz gözlenmedi",
            ),
            "browserEventAppVersionCode" to mediaPrefs.getInt("appVersionCode", 0),
            "browserEventsJson" to mediaPrefs.getString("events", "[]"),
            "hostStatus" to prefs.getString("status", "Host henüz bağlanmadı"),
            "hostStage" to prefs.getString("stage", "not_observed"),
            "hostDetail" to prefs.getString("detail", null),
            "hostEventTimeMs" to prefs.getLong("timeMs", 0),
            "hostEventAppVersionCode" to prefs.getInt("appVersionCode", 0),
            "hostEventsJson" to prefs.getString("events", "[]"),
            "hostAcceptanceGuaranteed" to false,
            "testScope" to "Local declarations, signer lineage and API preflight only; " +
                "not proof of Android Auto admission",
        )
    }

    /**
     * Appends an event to a rolling history capped at 12 entries and overwrites the latest-status
     * keys that collect reports. Stages starting with media_ go to browser_host, and all others go
     * to legacy_host.
     */
    fun record(
        context: Context,
        stage: String,
        message: String,
        error: Throwable? = null,
    ) {
        DiagnosticTelemetry.event(stage)
        error?.let { DiagnosticTelemetry.error(stage, it) }
        val preferences = context.getSharedPreferences(
            if (stage.startsWith("media_")) "browser_host" else "legacy_host",
            Context.MODE_PRIVATE,
        )
        val detail = error?.let { causeChain(it) }
        val event = JSONObject()
            .put("timeMs", System.currentTimeMillis())
            .put("appVersionCode", 22)
            .put("stage", stage)
            .put("message", message)
            .put("detail", detail)
        // Stored history that cannot be parsed is dropped rather than failing the call.
        val previous = runCatching {
            JSONArray(preferences.getString("events", "[]"))
        }.getOrElse { JSONArray() }
        val next = JSONArray()
        // Copies only the newest 11 previous entries, so adding this event caps the array at 12;
        // with 15 stored entries, indices 4 to 14 are kept.
        for (index in maxOf(0, previous.length() - 11) until previous.length()) {
            next.put(previous.get(index))
        }
        next.put(event)
        preferences.edit()
            .putString("status", message)
            .putString("stage", stage)
            .putString("detail", detail)
            .putLong("timeMs", event.getLong("timeMs"))
            .putInt("appVersionCode", 22)
            .putString("events", next.toString())
            .apply()
        Log.i("SZKLegacyHost", "$stage: $message${detail?.let { "; $it" } ?: ""}")
    }

    /**
     * Follows cause links from the outer throwable and stops after six entries or when a throwable
     * repeats, which ends cyclic chains. Each entry is the class name plus the message cut to 400
     * characters, joined outer-first with " <- ", so an IOException caused by an EOFException
     * reads "java.io.IOException: … <- java.io.EOFException: …".
     */
    private fun causeChain(error: Throwable): String {
        val seen = LinkedHashSet<Throwable>()
        val items = mutableListOf<String>()
        var current: Throwable? = error
        while (current != null && items.size < 6 && seen.add(current)) {
            items += "${current.javaClass.name}: ${current.message.orEmpty().take(400)}"
            current = current.cause
        }
        return items.joinToString(" <- ")
    }

    @Throws(IOException::class, XmlPullParserException::class)
    private fun descriptor(context: Context): List<String> {
        val result = mutableListOf<String>()
        context.resources.getXml(R.xml.automotive_app_desc).use { parser ->
            while (parser.eventType != XmlPullParser.END_DOCUMENT) {
                if (parser.eventType == XmlPullParser.START_TAG && parser.name == "uses") {
                    parser.getAttributeValue(null, "name")?.let(result::add)
                }
                parser.next()
            }
        }
        return result
    }

    /**
     * Only checks that the host's factory class and its two methods resolve; nothing is invoked,
     * so the result never claims that the host accepts this app.
     */
    private fun factoryProbe(context: Context, trusted: Boolean): Map<String, String> {
        if (!trusted) {
            return mapOf("result" to "not_loaded_untrusted_or_missing_host")
        }
        return try {
            val remote = context.createPackageContext(
                AndroidAutoHostTrust.PACKAGE,
                Context.CONTEXT_INCLUDE_CODE or Context.CONTEXT_IGNORE_SECURITY,
            )
            // Passing false loads the class from the host's class loader without running its
            // static initializers.
            val factory = Class.forName(
                "com.google.android.gms.car.DynamicApiFactory",
                false,
                remote.classLoader,
            )
            factory.getMethod("initialize", Context::class.java)
            factory.getMethod("newCarActivityServiceProxy", Context::class.java)
            mapOf("result" to "required_factory_methods_present", "hostAdmission" to "not_tested")
        } catch (error: Exception) {
            mapOf("result" to "required_factory_unavailable", "detail" to causeChain(error))
        } catch (error: LinkageError) {
            mapOf("result" to "required_factory_unavailable", "detail" to causeChain(error))
        }
    }

    /**
     * A missing package reports installed as false, and a denied lookup reports only the
     * exception's simple name.
     */
    @SuppressLint("PackageManagerGetSignatures")
    private fun packageInfo(context: Context, name: String): Map<String, Any?> =
        try {
            val info = context.packageManager.getPackageInfo(
                name,
                PackageManager.GET_SIGNING_CERTIFICATES,
            )
            // With several current signers, the APK content signers are listed; otherwise the
            // single signer's rotation history is listed, which can include older certificates. A
            // null signingInfo gives an empty list.
            val signers = info.signingInfo?.let {
                if (it.hasMultipleSigners()) it.apkContentsSigners else it.signingCertificateHistory
            }
            mapOf(
                "installed" to true,
                "version" to info.versionName,
                "versionCode" to info.longVersionCode,
                "enabled" to info.applicationInfo?.enabled,
                "certificateHistorySha256" to (signers ?: emptyArray())
                    .map { AndroidAutoHostTrust.sha256(it.toByteArray()) },
            )
        } catch (_: PackageManager.NameNotFoundException) {
            mapOf("installed" to false)
        } catch (error: SecurityException) {
            mapOf("error" to error.javaClass.simpleName)
        }

    /**
     * Resolves the intent only against this app's own package and returns the class names of the
     * exported matching services, so other packages' services are never listed.
     */
    private fun query(
        context: Context,
        packages: PackageManager,
        action: String,
        category: String? = null,
    ) = Intent(action).apply {
        `package` = context.packageName
        category?.let { addCategory(it) }
    }.let { intent ->
        packages.queryIntentServices(intent, 0)
            .filter { it.serviceInfo.exported }
            .map { it.serviceInfo.name }
    }
}
