package com.torrodex.torrodex.automotive

import android.net.http.SslError
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class BrowserLoadStateTest {
    @Test
    fun certificateErrorsBlockTheMainDocumentAndAreCountedForItsResources() {
        val load = BrowserLoadState()
        load.begin("https://example.com/a?x=1#top")
        assertFalse(load.ssl("https://cdn.example.net/app.js", SslError.SSL_UNTRUSTED, null))
        assertEquals(1, load.blockedTlsResources)
        assertNull(load.failure)
        // Host case, the default port and the fragment don't make another document.
        assertTrue(load.ssl("https://EXAMPLE.com:443/a?x=1", SslError.SSL_EXPIRED, null))
        assertEquals(
            BrowserLoadState.Failure("certificate", "Sitenin sertifikasının süresi dolmuş.", true, SslError.SSL_EXPIRED),
            load.failure,
        )
        // The same document starting again keeps the failure; another one starts clean.
        load.started("https://example.com/a?x=1")
        assertNotNull(load.failure)
        load.started("https://example.com/b")
        assertEquals(Triple("https://example.com/b", null, 0), Triple(load.mainUrl, load.failure, load.blockedTlsResources))
    }

    @Test
    fun withoutAMainUrlTheErrorIsTheMainDocuments() {
        val load = BrowserLoadState()
        // Before any load the WebView's URL is the main document; an unknown code has the plain message.
        assertFalse(load.ssl("https://other.example/x.css", SslError.SSL_IDMISMATCH, "https://example.com/"))
        assertTrue(load.ssl("https://example.com", SslError.SSL_INVALID, "https://example.com/"))
        assertEquals("Sitenin TLS sertifikası doğrulanamadı.", load.failure?.message)
        // An error that names no URL counts for the main document too.
        assertTrue(BrowserLoadState().also { it.begin("https://example.com/") }.ssl(null, SslError.SSL_NOTYETVALID, null))
    }

    @Test
    fun onlyHttpsPagesAndTheBlankHomeBecomeTheMainUrl() {
        val load = BrowserLoadState()
        load.begin("https://example.com/")
        load.started("http://example.com/")
        load.visit("javascript:alert(1)")
        assertEquals("https://example.com/", load.mainUrl)
        load.visit("https://example.com/next")
        assertEquals("https://example.com/next", load.mainUrl)
        load.started("about:blank")
        assertEquals("about:blank", load.mainUrl)
        assertFalse(BrowserLoadState.sameDocument("http://example.com/", "http://example.com/"))
    }
}
