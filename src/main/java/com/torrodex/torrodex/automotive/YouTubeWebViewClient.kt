/*
 * Limits main-frame navigation in the YouTube WebView to YouTube URLs and hands Google sign-in
 * pages to the bridge. It reports load failures, renderer loss and finished pages to
 * DiagnosticTelemetry, and shows errors through YouTubePlatformView.showError. On car hosts, every
 * finished YouTube page gets the search script installed.
 */
package com.torrodex.torrodex.automotive

import android.webkit.RenderProcessGoneDetail
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

class YouTubeWebViewClient(
    private val platformView: YouTubePlatformView,
    private val factory: YouTubeViewFactory,
) : WebViewClient() {

    internal fun requestYouTubeSignIn(factory: YouTubeViewFactory) = factory.bridge.requestYouTubeAccount()

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        // Subframe requests are never blocked here.
        if (!request.isForMainFrame) return false
        // Checked before the YouTube lock, so a Google sign-in URL goes to requestYouTubeAccount
        // and the error label is not shown.
        if (BrowserPolicy.googleSignIn(request.url.toString())) {
            platformView.main.post { requestYouTubeSignIn(factory) }
            return true
        }
        val url = request.url.toString()
        val lockedToYouTube = MediaUrlPolicy.isYouTube(url)
        // A blocked URL leaves the current page loaded and only shows the error label.
        if (!lockedToYouTube) platformView.showError(
            "Bu sayfa yalnızca YouTube alan adlarını açar. Giriş ve harici bağlantılar telefonda ayrı tarayıcı gerektirebilir."
        )
        // Returning true cancels the load, and false lets a YouTube URL proceed.
        return !lockedToYouTube
    }

    override fun onReceivedError(view: WebView, request: WebResourceRequest, e: WebResourceError) {
        if (request.isForMainFrame) {
            DiagnosticTelemetry.event("youtube_load_failed", mapOf(
                "errorCode" to e.errorCode,
                "carHost" to factory.bridge.isCarHost,
            ))
            platformView.showError("YouTube açılamadı: ${e.description}")
        }
    }

    /**
     * Returning true keeps the app process running; the WebView is removed and destroyed, and the
     * gate loop stops at its next tick.
     */
    override fun onRenderProcessGone(view: WebView, detail: RenderProcessGoneDetail): Boolean {
        DiagnosticTelemetry.event("youtube_renderer_gone", mapOf("carHost" to factory.bridge.isCarHost))
        platformView.exitFullscreen()
        platformView.showError("Web görünümü kapandı. Sekmeyi yeniden açın.")
        platformView.frame.removeView(platformView.web)
        // Set before destroy, so dispose later skips its own onPause, stopLoading and destroy.
        platformView.webDestroyed = true
        platformView.web.destroy()
        return true
    }

    override fun onPageFinished(view: WebView, url: String) {
        if (factory.bridge.isCarHost && MediaUrlPolicy.isYouTube(url)) {
            // Runs on every finished page; the script's __szkSearchInstalled flag prevents
            // duplicate listeners within one document.
            view.evaluateJavascript(YouTubeCarScripts.installSearch, null)
        }
        DiagnosticTelemetry.event("youtube_page_ready", mapOf("carHost" to factory.bridge.isCarHost))
    }
}
