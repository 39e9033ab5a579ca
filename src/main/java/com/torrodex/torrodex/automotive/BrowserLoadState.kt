package com.torrodex.torrodex.automotive

import android.net.http.SslError
import java.net.URI
import java.util.Locale

class BrowserLoadState {
    data class Failure(val kind: String, val message: String, val blocking: Boolean, val code: Int? = null)

    var mainUrl: String = ""
        private set
    var failure: Failure? = null
        private set
    var blockedTlsResources = 0
        private set

    fun begin(url: String) {
        mainUrl = url
        failure = null
        blockedTlsResources = 0
    }

    fun fail(kind: String, message: String, blocking: Boolean = true, code: Int? = null) {
        failure = Failure(kind, message, blocking, code)
    }

    fun ssl(resourceUrl: String?, code: Int, currentUrl: String?): Boolean {
        // Before begin has run, the current URL is used as the main document.
        val main = mainUrl.ifBlank { currentUrl.orEmpty() }
        // A missing URL on either side counts as the main document, so the error is reported
        // instead of only being counted.
        val mainDocument = resourceUrl.isNullOrBlank() || main.isBlank() || sameDocument(resourceUrl, main)
        if (!mainDocument) {
            // Subresource errors are only counted and leave the failure unchanged.
            blockedTlsResources++
            return false
        }
        val message = when (code) {
            SslError.SSL_NOTYETVALID -> "Sertifika hen\u00fcz ge\u00e7erli de\u011fil. Telefonun tarih ve saatini kontrol edin."
            SslError.SSL_EXPIRED -> "Sitenin sertifikas\u0131n\u0131n s\u00fcresi dolmu\u015f."
            SslError.SSL_IDMISMATCH -> "Sertifika a\u00e7\u0131lan alan ad\u0131na ait de\u011fil. A\u011f veya VPN ba\u011flant\u0131s\u0131n\u0131 kontrol edin."
            SslError.SSL_UNTRUSTED -> "Sertifika zinciri bu cihazda g\u00fcvenilir bulunmad\u0131. Android System WebView g\u00fcncellemesini ve a\u011f ba\u011flant\u0131s\u0131n\u0131 kontrol edin."
            SslError.SSL_DATE_INVALID -> "Sertifikan\u0131n tarihi do\u011frulanamad\u0131. Telefonun tarih ve saatini kontrol edin."
            else -> "Sitenin TLS sertifikas\u0131 do\u011frulanamad\u0131."
        }
        fail("certificate", message, code = code)
        // True means a blocking certificate failure was recorded for the main document.
        return true
    }

    fun started(url: String) {
        val active = failure
        // While a blocking failure is active, restarting the same document does not clear it.
        if (active?.blocking == true && sameDocument(url, mainUrl)) return
        if (!BrowserPolicy.allowed(url) && url != "about:blank") return
        begin(url)
    }

    fun visit(url: String) {
        if (BrowserPolicy.allowed(url)) mainUrl = url
    }

    companion object {
        private fun identity(value: String): List<Any> {
            val uri = URI(value)
            // Non-https or hostless URLs throw here, and sameDocument turns that into false.
            require(uri.scheme.equals("https", ignoreCase = true) && uri.host != null)
            return listOf(
                uri.host.lowercase(Locale.ROOT),
                if (uri.port == -1) 443 else uri.port,
                uri.rawPath.orEmpty().ifEmpty { "/" },
                uri.rawQuery.orEmpty(),
            )
        }

        fun sameDocument(first: String, second: String): Boolean = runCatching { identity(first) == identity(second) }.getOrDefault(false)
    }
}
