package com.torrodex.torrodex.automotive

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.widget.Toast

/**
 * Wireless-debugging pairing for the car install: leads to the developer options, where wireless
 * debugging and its pairing code are, or, while they are hidden, to the device info screen where
 * they are unlocked. The step is recorded in the diagnostics log.
 */
class WirelessCarInstallActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            val developer = Settings.Global.getInt(contentResolver, Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0) == 1
            val (action, hint) = if (developer) Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS to
                "Kablosuz hata ayıklama → Eşleştirme koduyla cihaz eşle"
            else Settings.ACTION_DEVICE_INFO_SETTINGS to
                "Geliştirici seçeneklerini açmak için Yapı numarasına yedi kez dokunun"
            try {
                startActivity(Intent(action))
                AutomotiveDiagnostics.record(this, "car_install_pairing", if (developer) "Geliştirici seçenekleri açıldı" else "Cihaz bilgisi açıldı")
                Toast.makeText(this, hint, Toast.LENGTH_LONG).show()
            } catch (error: Exception) {
                AutomotiveDiagnostics.record(this, "car_install_pairing_failed", "Ayarlar açılamadı", error)
                Toast.makeText(this, "Ayarlar açılamadı", Toast.LENGTH_LONG).show()
            }
        }
        finish()
    }
}
