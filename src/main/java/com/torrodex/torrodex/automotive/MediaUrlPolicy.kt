/*
 * Checks user-supplied media addresses: isHttps accepts only well-formed HTTPS URLs, isYouTube
 * narrows those to YouTube hosts, and youtube normalizes short links for opening.
 */
package com.torrodex.torrodex.automotive

import java.net.URI

object MediaUrlPolicy {
    /**
     * Any parse exception gives false; a null scheme also fails the equals, and port -1 means none
     * was given.
     */
    fun isHttps(value: String): Boolean = runCatching {
        val uri = URI(value)
        uri.scheme.equals("https", ignoreCase = true) &&
            !uri.host.isNullOrBlank() &&
            uri.rawUserInfo == null &&
            (uri.port == -1 || uri.port in 1..65535) &&
            value.length <= 8192
    }.getOrDefault(false)

    fun isYouTube(value: String): Boolean {
        if (!isHttps(value)) return false
        val host = runCatching { URI(value).host.lowercase() }.getOrDefault("")
        return host == "youtu.be" || host == "youtube.com" ||
            host.endsWith(".youtube.com") || host == "youtube-nocookie.com" ||
            host.endsWith(".youtube-nocookie.com")
    }

    fun youtube(value: String): String {
        require(isYouTube(value)) { "Yalnızca HTTPS YouTube adresleri açılabilir" }
        val uri = URI(value)
        if (uri.host.equals("youtu.be", ignoreCase = true)) return "https://www.youtube.com/watch?v=${uri.path.removePrefix("/")}"
            .takeIf { it.matches(Regex("https://www\\.youtube\\.com/watch\\?v=[A-Za-z0-9_-]{11}")) }
            ?: throw IllegalArgumentException("Geçersiz YouTube video kimliği")
        return value
    }
}
