package com.torrodex.torrodex.automotive

import java.net.URI
import java.util.Locale

object BrowserPolicy {
    const val YOUTUBE_ACCOUNT =
        "https://accounts.google.com/ServiceLogin?service=youtube&continue=https%3A%2F%2Fm.youtube.com%2F"

    fun allowed(url: String): Boolean {
        // Rejects URLs that fail isHttps or that contain spaces, control characters or
        // backslashes.
        if (!MediaUrlPolicy.isHttps(url) || url.any { it <= ' ' || it == '\\' }) return false
        return true
    }

    fun googleSignIn(url: String): Boolean {
        if (!allowed(url)) return false
        val host = runCatching { URI(url).host.lowercase(Locale.ROOT) }.getOrNull() ?: return false
        if (host == "accounts.google.com") return true
        val suffix = host.removePrefix("accounts.google.")
        // Without the startsWith check, a host like "de" would pass, because removePrefix leaves
        // it unchanged.
        return host.startsWith("accounts.google.") && suffix in setOf(
            "co.uk", "com.tr", "de", "fr", "com.au",
        )
    }
}
