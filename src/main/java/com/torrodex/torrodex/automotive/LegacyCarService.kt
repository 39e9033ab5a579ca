/*
 * A media browser service that also serves a car activity through the car SDK's
 * CarActivityServiceProxy. onBind sends standard media browser binds to the superclass and rejects
 * other actions that are not MAIN. The remaining binds go to a proxy that projection creates
 * lazily, and only after AndroidAutoHostTrust accepts the host. Unbind, low-memory, configuration
 * and destroy callbacks are passed on to the proxy when one exists. visualHostAvailable and
 * requestVisualSection reach LegacyCarActivity through the proxy's activity instance and check
 * isHostAlive. Progress and failures are logged through status.
 */
package com.torrodex.torrodex.automotive

import android.content.Intent
import android.content.res.Configuration
import android.os.IBinder
import android.service.media.MediaBrowserService
import com.google.android.apps.auto.sdk.CarActivity
import com.google.android.gms.car.CarActivityServiceProxy
import com.torrodex.torrodex.SzkMediaService

class LegacyCarService : SzkMediaService(), CarActivityServiceProxy.ServiceCallbacks {
    /**
     * Null until projection succeeds, and null again after onDestroy; a failed projection leaves
     * it null, so the next host bind tries again.
     */
    private var proxy: CarActivityServiceProxy? = null

    /**
     * Any error while reading the activity instance counts as no host.
     */
    override fun visualHostAvailable(): Boolean =
        try {
            (proxy?.activityInstance as? LegacyCarActivity)?.isHostAlive == true
        } catch (error: Throwable) {
            false
        }

    // Creates the SDK proxy on first use, only when the host is trusted.
    private fun projection(): CarActivityServiceProxy? {
        // A proxy that already exists is returned without running the trust check or logging
        // again.
        proxy?.let { return it }
        status("service_created", "Host legacy servisi oluşturdu")
        try {
            if (!AndroidAutoHostTrust.isTrusted(this)) {
                status(
                    "signer_rejected",
                    "Android Auto imza geçmişi doğrulanamadı; host kodu yüklenmedi"
                )
                return null
            }
            val created = com.google.android.gms.car.a_2().a(this)
            // The new proxy's onCreate receives this service both as its service and as its
            // callbacks.
            created.onCreate(this, this)
            proxy = created
            status("sdk_ready", "SDK hazır; host bağlantısı bekleniyor")
            return created
        } catch (t: Exception) {
            status("sdk_init_failed", "SDK başlatılamadı: ${t.javaClass.simpleName}", t)
        } catch (t: LinkageError) {
            status("sdk_init_failed", "SDK sınıfları yüklenemedi: ${t.javaClass.simpleName}", t)
        }
        return null
    }

    private fun status(stage: String, message: String, cause: Throwable? = null) {
        AutomotiveDiagnostics.record(this, stage, message, cause)
    }

    override fun getCarActivity(): Class<out CarActivity> = LegacyCarActivity::class.java

    override fun getHandledConfigChanges(): Int = 0

    public override fun onCreate() {
        super.onCreate()
        status("media_service_created", "Standart TorroDex araç girişi hazır")
    }

    override fun onBind(intent: Intent): IBinder? {
        // Media browser binds never reach the proxy.
        if (intent.action == MediaBrowserService.SERVICE_INTERFACE) {
            status("media_binder_requested", "Standart medya bağlantısı istendi")
            return super.onBind(intent)
        }
        // For example, an action of "com.example.X" passes the pattern and is logged as it is,
        // while one with spaces or longer than 120 characters is logged as "other". Telemetry
        // keeps at most 64 characters. A null action or ACTION_MAIN falls through to the host
        // path.
        if (intent.action != null && intent.action != Intent.ACTION_MAIN) {
            val action = intent.action
                ?.takeIf { it.matches(Regex("[a-zA-Z0-9_.]{1,120}")) }
                ?: "other"
            status("host_bind_unsupported", "Desteklenmeyen bağlantı isteği: $action")
            DiagnosticTelemetry.event(
                "host_bind_action",
                mapOf("state" to action.take(64))
            )
            return null
        }
        status("host_bind_requested", "Özel araç arayüzü bağlantısı istendi")
        return try {
            // If no proxy can be created, onBind returns null at once.
            val service = projection() ?: return null
            service.onBind(intent).also {
                if (it == null) {
                    status("host_bind_empty", "SDK bu bağlantı isteği için arayüz döndürmedi")
                } else {
                    status("host_bound", "Host özel arayüz servisine bağlandı")
                }
            }
        } catch (error: Exception) {
            status("host_bind_failed", "Host bağlantısı kurulamadı", error)
            null
        } catch (error: LinkageError) {
            status("host_bind_failed", "Host bağlantı sınıfları yüklenemedi", error)
            null
        }
    }

    /**
     * Non-media unbinds go to the proxy, and the result is false when there is none.
     */
    override fun onUnbind(intent: Intent): Boolean =
        if (intent.action == MediaBrowserService.SERVICE_INTERFACE)
            super.onUnbind(intent)
        else proxy?.onUnbind(intent) ?: false

    override fun onLowMemory() {
        super.onLowMemory()
        proxy?.onLowMemory()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        proxy?.onConfigurationChanged(newConfig)
    }

    override fun requestVisualSection(section: String): Boolean {
        // Returns false without a proxy, a LegacyCarActivity or a live host. Otherwise it requests
        // video focus before opening the section, which the activity may hold back until the car
        // is parked.
        val proxy = proxy ?: return false
        val activity = proxy.activityInstance as? LegacyCarActivity ?: return false
        if (!activity.isHostAlive) return false
        DiagnosticTelemetry.event("visual_focus_requested", mapOf("state" to section))
        proxy.requestVideoFocus()
        activity.openSection(section)
        return true
    }

    override fun onDestroy() {
        // Errors from the proxy are ignored so that super.onDestroy still runs.
        try {
            proxy?.onDestroy()
        } catch (t: Throwable) {
        }
        proxy = null
        super.onDestroy()
    }
}
