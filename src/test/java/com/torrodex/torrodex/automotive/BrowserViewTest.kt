/*
 * Exercises the "torrodex/browser" platform view through a DartEnd engine. The view is created
 * with an optional url parameter, its first child is taken as the WebView, and the WebView's
 * clients are driven directly through Robolectric's shadow. What the bridge sends back is read
 * from DartEnd's recorded calls, mostly the last "browserState" map. The tests cover HTTPS-only
 * navigation, the native input flow for page prompts, the gate that hides and pauses the page, and
 * how load errors are classified.
 */
package com.torrodex.torrodex.automotive

import android.net.Uri
import android.net.http.SslCertificate
import android.net.http.SslError
import android.view.View
import android.view.ViewGroup
import android.webkit.JsPromptResult
import android.webkit.SslErrorHandler
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowJsResult
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class BrowserViewTest {
    /**
     * One engine and bridge per test instance, and JUnit creates a new instance for each test.
     */
    private val dart = DartEnd()

    private fun open(url: String?): Pair<View, WebView> {
        // DartEnd encodes params with the standard codec, as the Dart side would. No url means no
        // params at all.
        val view = dart.create("torrodex/browser", url?.let { mapOf("url" to it) }).second
        // The platform view is a container whose first child is the WebView.
        return view to (view as ViewGroup).getChildAt(0) as WebView
    }

    /**
     * A minimal request for the WebViewClient callbacks. main chooses between the main frame and a
     * subresource.
     */
    private fun request(url: String, main: Boolean = true) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = main
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    /**
     * The latest state map the bridge sent. If none was sent, last() throws NoSuchElementException
     * and the test fails.
     */
    private fun state() = dart.last("browserState") as Map<*, *>

    /** A page's prompt() and what the view answers it. */
    private class Prompt {
        var answer: String? = null
        // The callback records the text confirmed to the page. A cancel leaves answer null, so
        // cancelled is read from Robolectric's shadow instead.
        val result = JsPromptResult { answer = (it as JsPromptResult).stringResult }
        val cancelled get() = Shadow.extract<ShadowJsResult>(result).wasCancelled()
    }

    /**
     * The default message is the marker that asks for native input. onJsPrompt must return true,
     * meaning the view took over the prompt.
     */
    private fun prompt(web: WebView, url: String, defaultValue: String, message: String = "torrodex.browser.input.v1") =
        Prompt().also { assertTrue(shadowOf(web).webChromeClient.onJsPrompt(web, url, message, defaultValue, it.result)) }

    @Test
    fun onlyHttpsPagesLoad() {
        val (_, web) = open("http://example.com/")
        // The http address given at creation is never loaded.
        assertNull(shadowOf(web).lastLoadedUrl)
        dart.call("browserOpen", mapOf("url" to "https://example.com/a"))
        assertEquals("https://example.com/a", shadowOf(web).lastLoadedUrl)
        val client = shadowOf(web).webViewClient
        // true means the client stopped the navigation. An http link is stopped and reported as an
        // error in the state.
        assertTrue(client.shouldOverrideUrlLoading(web, request("http://example.com/b")))
        assertEquals("Yalnızca HTTPS web sayfaları açılabilir.", state()["error"])
        // An https link is left to the WebView to load.
        assertFalse(client.shouldOverrideUrlLoading(web, request("https://example.com/b")))
        // Google sign-in never loads in the view.
        assertTrue(client.shouldOverrideUrlLoading(web, request("https://accounts.google.com/signin")))
        assertEquals("Google girişi gömülü tarayıcıda desteklenmiyor. Hesaplı YouTube menüsünü kullanabilirsiniz.", state()["error"])
        // A new-window request is refused and reported.
        assertFalse(shadowOf(web).webChromeClient.onCreateWindow(web, false, true, android.os.Message()))
        assertEquals("Açılır pencere engellendi. Bağlantıyı mevcut sekmede açın.", state()["error"])
    }

    @Test
    fun aPagePromptBecomesOneNativeInputAndTheReplyFillsIt() {
        val (_, web) = open("https://example.com/form")
        // A maxLength of 5000 comes back as 2048, so the requested length is capped at that.
        val first = prompt(web, "https://example.com/form", """{"value":"ab","maxLength":5000,"search":true}""")
        val asked = dart.last("browserInputRequested") as Map<*, *>
        assertEquals(listOf("ab", 2048, true), listOf(asked["value"], asked["maxLength"], asked["search"]))
        // While one is open, another prompt, or one from another document or of another kind, is cancelled.
        assertTrue(prompt(web, "https://example.com/form", "{}").cancelled)
        assertTrue(prompt(web, "https://example.com/other", "{}").cancelled)
        assertTrue(prompt(web, "https://example.com/form", "", "Adınız?").cancelled)
        // A reply to another id changes nothing; the page gets the reply to its own.
        dart.call("browserInputReply", mapOf("id" to "eski", "value" to "x"))
        assertNull(first.answer)
        // The reply reaches the page as JSON with a single value field.
        dart.call("browserInputReply", mapOf("id" to asked["id"], "value" to "kedi"))
        assertEquals("""{"value":"kedi"}""", first.answer)
        // A field with no length limit reports -1, which asks for the same 2048.
        prompt(web, "https://example.com/form", """{"value":"cd","maxLength":-1}""")
        assertEquals(listOf("cd", 2048), (dart.last("browserInputRequested") as Map<*, *>).let { listOf(it["value"], it["maxLength"]) })
    }

    @Test
    fun theGateCancelsAnOpenInputAndHidesThePageUntilItOpens() {
        val (view, web) = open("https://example.com/form")
        DartEnd.tick()
        val pending = prompt(web, "https://example.com/form", """{"value":""}""")
        val id = (dart.last("browserInputRequested") as Map<*, *>)["id"]
        // The closed gate is only seen after the main looper runs, hence the 400 ms tick.
        dart.bridge.allowed = false
        DartEnd.tick(400)
        assertTrue(pending.cancelled)
        // Dart is told which input was cancelled, by its id.
        assertEquals(id, dart.last("browserInputCancelled"))
        assertEquals(View.INVISIBLE, view.visibility)
        // While the gate is closed, the page is hidden, the keepPaused script runs in it and the
        // WebView is paused. Reopening reverses all three, using the resume script.
        assertEquals(YouTubeCarScripts.keepPaused, shadowOf(web).lastEvaluatedJavascript)
        assertTrue(shadowOf(web).wasOnPauseCalled())
        dart.bridge.allowed = true
        DartEnd.tick()
        assertEquals(View.VISIBLE, view.visibility)
        assertEquals(YouTubeCarScripts.resume, shadowOf(web).lastEvaluatedJavascript)
        assertTrue(shadowOf(web).wasOnResumeCalled())
    }

    @Test
    fun loadFailuresAreClassified() {
        val (_, web) = open("https://example.com/")
        val client = shadowOf(web).webViewClient
        val certificate = SslCertificate("example.com", "CA", Date(), Date())
        // Robolectric creates the handler, since apps cannot construct one.
        val handler = Shadow.newInstanceOf(SslErrorHandler::class.java)
        // An untrusted certificate on a subresource is not a page error. It only sets the resource
        // warning.
        client.onReceivedSslError(web, handler, SslError(SslError.SSL_UNTRUSTED, certificate, "https://cdn.example.net/a.js"))
        assertEquals(
            listOf(null, "Bazı sayfa öğeleri güvenli bağlantı kurulamadığı için yüklenmedi."),
            listOf(state()["error"], state()["resourceWarning"]),
        )
        // An HTTP 429 on the main document is reported as kind http with its code, but not as
        // blocking.
        client.onReceivedHttpError(web, request("https://example.com/"), WebResourceResponse("text/html", "utf-8", 429, "Too Many", null, null))
        assertEquals(listOf("http", 429, false), listOf(state()["errorKind"], state()["errorCode"], state()["blockingError"]))
        // A certificate error on the main document is blocking and ends loading.
        client.onReceivedSslError(web, handler, SslError(SslError.SSL_EXPIRED, certificate, "https://example.com/"))
        assertEquals(listOf("certificate", true, false), listOf(state()["errorKind"], state()["blockingError"], state()["loading"]))
        // The handshake error that follows keeps the certificate's message.
        client.onReceivedError(web, request("https://example.com/"), object : android.webkit.WebResourceError() {
            override fun getErrorCode() = android.webkit.WebViewClient.ERROR_FAILED_SSL_HANDSHAKE
            override fun getDescription() = "handshake"
        })
        assertEquals("Sitenin sertifikasının süresi dolmuş.", state()["error"])
    }
}
