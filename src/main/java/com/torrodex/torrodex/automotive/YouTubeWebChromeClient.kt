/*
 * Handles prompts, permission requests and fullscreen for the YouTube WebView. Every prompt is
 * cancelled, and only the installSearch marker on a car host with YouTube URLs becomes a bridge
 * search request. Every permission request is denied. A fullscreen view is laid over the hidden
 * WebView and removed again through YouTubePlatformView.exitFullscreen.
 */
package com.torrodex.torrodex.automotive

import android.view.View
import android.webkit.JsPromptResult
import android.webkit.PermissionRequest
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.FrameLayout

class YouTubeWebChromeClient(
    private val factory: YouTubeViewFactory,
    private val platformView: YouTubePlatformView,
) : WebChromeClient() {

    internal fun requestYouTubeSearchPrompt(factory: YouTubeViewFactory) = factory.bridge.requestYouTubeSearch()

    override fun onPermissionRequest(request: PermissionRequest) = request.deny()

    override fun onJsPrompt(view: WebView, url: String, message: String, defaultValue: String?, result: JsPromptResult): Boolean {
        // Both the prompt's url and the WebView's current url must pass the YouTube check; a null
        // view.url becomes an empty string.
        if (factory.bridge.isCarHost && message == YouTubeCarScripts.SEARCH_PROMPT && MediaUrlPolicy.isYouTube(url) && MediaUrlPolicy.isYouTube(view.url.orEmpty())) {
            result.cancel()
            // Posted to the main handler, so the bridge call runs after the prompt callback
            // returns.
            platformView.main.post { requestYouTubeSearchPrompt(factory) }
            return true
        }
        result.cancel()
        return true
    }

    override fun onShowCustomView(view: View, callback: CustomViewCallback) {
        DiagnosticTelemetry.event("youtube_fullscreen", mapOf("carHost" to factory.bridge.isCarHost))
        // Refuses a second view, a closed gate or a destroyed WebView by reporting the view as
        // hidden at once.
        if (platformView.custom != null || !factory.bridge.allowed || platformView.webDestroyed) {
            callback.onCustomViewHidden()
            return
        }
        platformView.custom = view
        platformView.customCallback = callback
        platformView.web.visibility = View.GONE
        platformView.frame.addView(view, FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT,
        ))
        factory.bridge.updateYouTubeFullscreen(true)
    }

    override fun onHideCustomView() = platformView.exitFullscreen()
}
