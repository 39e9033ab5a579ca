package com.torrodex.torrodex.automotive

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Toast

/**
 * Legacy car install: hands the app's own APK, served by OwnApkProvider, to the package installer.
 * The install record before the hand-off is noted first, so CarInstallState.checkAfterLaunch
 * reports a change on the launch after the reinstall.
 */
class CarInstallActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            CarInstallState.checkAfterLaunch(this)
            @Suppress("DEPRECATION")
            val install = Intent(Intent.ACTION_INSTALL_PACKAGE)
                .setDataAndType(Uri.parse("content://$packageName.ownapk/base.apk"), "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            try {
                startActivity(install)
                AutomotiveDiagnostics.record(this, "car_install_started", "Paket yükleyici açıldı")
            } catch (error: Exception) {
                AutomotiveDiagnostics.record(this, "car_install_failed", "Paket yükleyici açılamadı", error)
                Toast.makeText(this, "Paket yükleyici açılamadı", Toast.LENGTH_LONG).show()
            }
        }
        finish()
    }
}
