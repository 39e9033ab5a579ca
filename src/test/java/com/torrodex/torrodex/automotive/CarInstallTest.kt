/*
 * Tests the two car-install activities. CarInstallActivity must store the install record, then
 * hand the app's own APK to the package installer through a content URI with a fixed display name,
 * then finish. WirelessCarInstallActivity must open the developer settings, or the device info
 * screen when they are off, finish, and log each run.
 */
package com.torrodex.torrodex.automotive

import android.app.Application
import android.content.Context
import android.content.Intent
import android.provider.OpenableColumns
import android.provider.Settings
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CarInstallTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @Test
    fun handsTheOwnApkToThePackageInstaller() {
        // These bytes are written to the cache and set as sourceDir, so the activity reads this
        // file as the app's APK.
        val apk = File(app.cacheDir, "base.apk").apply { writeBytes(byteArrayOf(0x50, 0x4b, 3, 4)) }
        app.applicationInfo.sourceDir = apk.path
        val activity = Robolectric.buildActivity(CarInstallActivity::class.java).setup().get()
        val install = shadowOf(activity).nextStartedActivity
        @Suppress("DEPRECATION")
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        // Read permission travels with the intent, since the installer reads the APK through the
        // content URI.
        assertTrue(install.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        assertTrue(activity.isFinishing)
        // OwnApkProvider serves the app's own APK at that address.
        assertEquals(apk.readBytes().toList(), app.contentResolver.openInputStream(install.data!!)!!.use { it.readBytes() }.toList())
        // The provider's query answers the OpenableColumns display name.
        app.contentResolver.query(install.data!!, null, null, null, null)!!.use {
            it.moveToFirst()
            assertEquals("TorroDex.apk", it.getString(it.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)))
        }
        // The record before the hand-off is noted, for checkAfterLaunch on the next launch.
        assertEquals(
            CarInstallState.details(app),
            app.getSharedPreferences("car_install", Context.MODE_PRIVATE).getString("state", null),
        )
    }

    @Test
    fun wirelessPairingLeadsToTheDeveloperOptionsOrToUnlockingThem() {
        // Runs the activity once with developer settings off (0) and once on (1), collecting the
        // action each run started.
        val opened = listOf(0, 1).map { enabled ->
            Settings.Global.putInt(app.contentResolver, Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, enabled)
            val activity = Robolectric.buildActivity(WirelessCarInstallActivity::class.java).setup().get()
            assertTrue(activity.isFinishing)
            shadowOf(activity).nextStartedActivity.action
        }
        // Off leads to device info, on leads to the developer settings.
        assertEquals(listOf(Settings.ACTION_DEVICE_INFO_SETTINGS, Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS), opened)
        val log = app.getSharedPreferences("legacy_host", Context.MODE_PRIVATE).getString("events", "")!!
        // Each run logs one car_install_pairing event to the legacy_host log, so two runs give two
        // matches in its JSON text.
        assertEquals(2, Regex("\"stage\":\"car_install_pairing\"").findAll(log).count())
    }
}
