/*
 * Robolectric's package manager lacks hasSigningCertificate, so this shadow answers it from the
 * signatures recorded on an installed package. It reads them through the shadowed getPackageInfo
 * and compares each one with the certificate asked about, either as raw bytes or as a SHA-256
 * digest.
 */
package com.torrodex.torrodex

import android.app.ApplicationPackageManager
import android.content.pm.PackageManager
import java.security.MessageDigest
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowApplicationPackageManager

/**
 * The host's part that Robolectric lacks: PackageManager.hasSigningCertificate, answered from the
 * signatures of the packages installed in Robolectric's package manager (robolectric.properties
 * names this shadow).
 */
@Implements(value = ApplicationPackageManager::class, isInAndroidSdk = false)
class SigningCertificateShadow : ShadowApplicationPackageManager() {
    @Implementation
    protected fun hasSigningCertificate(packageName: String, certificate: ByteArray, type: Int): Boolean {
        // An unknown package throws NameNotFoundException, which becomes a plain false. A null
        // info or null signatures become an empty array, so any() also gives false.
        val signatures = try {
            @Suppress("DEPRECATION")
            getPackageInfo(packageName, PackageManager.GET_SIGNATURES)?.signatures.orEmpty()
        } catch (_: PackageManager.NameNotFoundException) {
            return false
        }
        return signatures.any {
            val bytes = it.toByteArray()
            // With CERT_INPUT_SHA256 the caller passes a digest, so each signature's encoded bytes
            // are hashed before comparing. Any other type compares the raw bytes.
            val candidate = if (type == PackageManager.CERT_INPUT_SHA256) MessageDigest.getInstance("SHA-256").digest(bytes) else bytes
            candidate.contentEquals(certificate)
        }
    }
}
