/*
 * The app's car install record: Android Auto lists a projection app only when its install record
 * names the store as installer. checkAfterLaunch notes the record after each launch and reports a
 * change; the other calls read it for the channel, the diagnostics and the cloud snapshot.
 */
package com.torrodex.torrodex.automotive

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

object CarInstallState {
    const val STORE = "com.android.vending"

    fun checkAfterLaunch(context: Context) {
        val prefs = context.getSharedPreferences("car_install", Context.MODE_PRIVATE)
        val state = details(context)
        if (prefs.getString("state", null) == state) return
        prefs.edit().putString("state", state).putLong("changedAtMs", System.currentTimeMillis()).apply()
        DiagnosticTelemetry.event("car_install_state", mapOf("state" to state, "allowed" to ready(context)))
    }

    /**
     * Wireless debugging pairing, which the ADB install uses, exists from Android 11 on Wi-Fi.
     */
    fun pairingAvailable(context: Context): Boolean =
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.R &&
            context.packageManager.hasSystemFeature(PackageManager.FEATURE_WIFI)

    fun ready(context: Context): Boolean = installer(context) == STORE

    /**
     * The installer that the record names, or "none".
     */
    fun details(context: Context): String = installer(context) ?: "none"

    fun snapshot(context: Context): Map<String, Any?> = cloudSnapshot(context) + mapOf(
        "carInstallChangedAtMs" to context.getSharedPreferences("car_install", Context.MODE_PRIVATE)
            .getLong("changedAtMs", 0),
    )

    fun cloudSnapshot(context: Context): Map<String, Any?> = mapOf(
        "carInstallReady" to ready(context),
        "carInstallState" to details(context),
        "pairingAvailable" to pairingAvailable(context),
    )

    private fun installer(context: Context): String? =
        runCatching {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                context.packageManager.getInstallSourceInfo(context.packageName).installingPackageName
            } else {
                @Suppress("DEPRECATION") context.packageManager.getInstallerPackageName(context.packageName)
            }
        }.getOrNull()
}
