package com.torrodex.torrodex.automotive

import android.app.Activity
import android.content.Intent
import android.media.projection.MediaProjectionManager
import android.os.Bundle

/**
 * Asks for screen-capture consent for the request in the extra "request" (from
 * MirrorCaptureService.beginRequest) and hands the answer to MirrorCaptureService. With the extra
 * "youtube", YouTube opens on the phone once the capture is allowed.
 */
class MirrorPermissionActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Recreated after a configuration change, the consent screen is already open.
        if (savedInstanceState != null) return
        try {
            startActivityForResult((getSystemService(MEDIA_PROJECTION_SERVICE) as MediaProjectionManager).createScreenCaptureIntent(), REQUEST)
        } catch (error: Exception) {
            MirrorCaptureService.fail("Ekran yakalama izni istenemedi")
            DiagnosticTelemetry.error("mirror_consent_failed", error)
            finish()
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != REQUEST) return
        val started = MirrorCaptureService.consent(this, intent.getStringExtra("request"), resultCode, data)
        if (started && intent.getBooleanExtra("youtube", false)) {
            runCatching { YouTubeAccountLauncher.openContent(this) }
                .onFailure { DiagnosticTelemetry.error("mirror_youtube_failed", it) }
        }
        finish()
    }

    private companion object {
        const val REQUEST = 6708
    }
}
