/*
 * Checks whether the installed Android Auto package is signed with one pinned SHA-256 certificate
 * digest, and supplies the hex digest helper used to report signer fingerprints.
 */
package com.torrodex.torrodex.automotive

import android.content.Context
import android.content.pm.PackageManager

import java.security.MessageDigest

object AndroidAutoHostTrust {
    const val PACKAGE = "com.google.android.projection.gearhead"
    const val RELEASE_SHA256 =
        "fdb00c43dbde8b51cb312aa81d3b5fa17713adb94b28f598d77f8eb89daceedf"

    // Raw digest bytes decoded from the hex form of RELEASE_SHA256.
    private val certificateDigest = RELEASE_SHA256
        .chunked(2)
        .map { it.toInt(16).toByte() }
        .toByteArray()

    /**
     * The package manager compares the pinned digest with the package's signing certificates; a
     * missing package or a denied lookup gives false instead of throwing.
     */
    fun isTrusted(context: Context): Boolean =
        try {
            context.packageManager.hasSigningCertificate(
                PACKAGE,
                certificateDigest,
                PackageManager.CERT_INPUT_SHA256,
            )
        } catch (_: PackageManager.NameNotFoundException) {
            false
        } catch (_: SecurityException) {
            false
        }

    /**
     * Each byte becomes two lowercase hex digits, so a 32-byte digest yields 64 characters.
     */
    fun sha256(bytes: ByteArray): String =
        MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") {
            "%02x".format(it)
        }
}
