package com.torrodex.torrodex.automotive

import android.Manifest
import android.app.Activity
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ServiceInfo
import android.hardware.display.DisplayManager
import android.hardware.display.VirtualDisplay
import android.media.projection.MediaProjection
import android.media.projection.MediaProjectionManager
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.ServiceCompat
import androidx.core.content.ContextCompat
import androidx.core.content.IntentCompat
import com.torrodex.torrodex.R
import java.util.UUID

/**
 * Screen capture through MediaProjection into the mirror surface that MirrorOutputRegistry
 * selects. The consent comes from MirrorPermissionActivity, for the request that beginRequest
 * handed out; the service then runs in the foreground (type mediaProjection) until stop, the
 * system ending the projection, or a failure. State lives in the companion and is read on the main
 * thread.
 */
class MirrorCaptureService : Service() {
    private var projection: MediaProjection? = null
    private var display: VirtualDisplay? = null
    private val callback = object : MediaProjection.Callback() {
        // The user or the system ended the capture.
        override fun onStop() = stopSelf()
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A second consent while capturing is dropped; the running capture stays.
        if (projection != null) return START_NOT_STICKY
        try {
            ServiceCompat.startForeground(
                this,
                RUNNING_NOTIFICATION,
                notification(this, "Ekran yansıtılıyor", "Telefon ekranı araç ekranında gösteriliyor.", null),
                ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION,
            )
            val data = intent?.let { IntentCompat.getParcelableExtra(it, EXTRA_DATA, Intent::class.java) }
            val created = data?.let {
                (getSystemService(MEDIA_PROJECTION_SERVICE) as MediaProjectionManager)
                    .getMediaProjection(intent.getIntExtra(EXTRA_CODE, Activity.RESULT_CANCELED), it)
            } ?: throw IllegalStateException("Ekran yakalama izni kullanılamadı")
            // Android 14 requires the callback before the virtual display is made.
            created.registerCallback(callback, Handler(Looper.getMainLooper()))
            projection = created
            running = this
            MirrorOutputRegistry.listener = ::attach
            attach(MirrorOutputRegistry.selected)
            DiagnosticTelemetry.event("mirror_started", mapOf("state" to state))
        } catch (error: Exception) {
            fail(error.message ?: "Yansıtma başlatılamadı")
            DiagnosticTelemetry.error("mirror_failed", error)
            stopSelf()
        }
        return START_NOT_STICKY
    }

    /**
     * A projection makes one virtual display; a later output is taken by resizing it and moving it
     * to the new surface, and no output leaves it without a surface.
     */
    private fun attach(output: MirrorOutputRegistry.Output?) {
        val current = projection ?: return
        if (output == null) {
            display?.surface = null
            state = "waiting_output"
            return
        }
        display?.let {
            it.resize(output.width, output.height, output.dpi)
            it.surface = output.surface
        } ?: run {
            display = current.createVirtualDisplay(
                "TorroDex",
                output.width,
                output.height,
                output.dpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                output.surface,
                null,
                null,
            )
        }
        state = "active"
    }

    override fun onDestroy() {
        if (running === this) {
            MirrorOutputRegistry.listener = null
            running = null
        }
        display?.release()
        display = null
        projection?.let {
            it.unregisterCallback(callback)
            it.stop()
            DiagnosticTelemetry.event("mirror_stopped")
        }
        projection = null
        if (state != "error") state = "idle"
        super.onDestroy()
    }

    companion object {
        private const val CHANNEL = "mirror"
        private const val REQUEST_NOTIFICATION = 6707
        private const val RUNNING_NOTIFICATION = 6708
        private const val EXTRA_CODE = "code"
        private const val EXTRA_DATA = "data"
        private var running: MirrorCaptureService? = null
        private var request: String? = null
        private var state = "idle"
        private var lastError: String? = null

        val isActive: Boolean get() = running?.projection != null

        /** idle, requesting, starting, waiting_output, active or error. */
        fun getState(): String = state

        fun getLastError(): String? = lastError

        /** Opens a consent request; only the newest one is honoured. */
        fun beginRequest(): String {
            val token = UUID.randomUUID().toString()
            request = token
            lastError = null
            if (!isActive) state = "requesting"
            return token
        }

        /**
         * From the car, where no activity can ask: a phone notification opens the consent screen.
         * With youtube, YouTube opens on the phone once the capture is allowed.
         */
        fun requestFromPhone(context: Context, youtube: Boolean = false) {
            // From API 33, posting needs POST_NOTIFICATIONS; without it the caller hears why.
            if (Build.VERSION.SDK_INT >= 33 &&
                ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) !=
                PackageManager.PERMISSION_GRANTED
            ) throw IllegalStateException("Yansıtmayı telefondaki TorroDex ekranından başlatın. Araçtan bildirim göndermek için bildirim izni gerekir.")
            val open = Intent(context, MirrorPermissionActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("request", beginRequest())
                .putExtra("youtube", youtube)
            val intent = PendingIntent.getActivity(
                context,
                REQUEST_NOTIFICATION,
                open,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
            )
            NotificationManagerCompat.from(context).notify(
                REQUEST_NOTIFICATION,
                notification(context, "Ekran yansıtma izni", "Araç ekranında yansıtmak için dokunun ve izin verin.", intent),
            )
        }

        /**
         * MirrorPermissionActivity's result. A stale or stopped request is dropped; a refusal is
         * an error; a consent starts the service. True when the service was started.
         */
        internal fun consent(context: Context, token: String?, code: Int, data: Intent?): Boolean {
            if (token == null || token != request) return false
            request = null
            if (code != Activity.RESULT_OK || data == null) {
                fail("Ekran yakalama izni verilmedi")
                return false
            }
            state = "starting"
            ContextCompat.startForegroundService(
                context,
                Intent(context, MirrorCaptureService::class.java).putExtra(EXTRA_CODE, code).putExtra(EXTRA_DATA, data),
            )
            return true
        }

        internal fun fail(message: String) {
            state = "error"
            lastError = message
        }

        /** Drops a pending request and ends a running capture. */
        fun stop(context: Context) {
            request = null
            state = "idle"
            context.stopService(Intent(context, MirrorCaptureService::class.java))
        }

        private fun notification(context: Context, title: String, text: String, intent: PendingIntent?) =
            NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(R.drawable.ic_aa_info)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(intent)
                .setAutoCancel(intent != null)
                .setOngoing(intent == null)
                .build()
                .also {
                    NotificationManagerCompat.from(context).createNotificationChannel(
                        NotificationChannelCompat.Builder(CHANNEL, NotificationManagerCompat.IMPORTANCE_DEFAULT)
                            .setName("Ekran yansıtma").build(),
                    )
                }
    }
}
