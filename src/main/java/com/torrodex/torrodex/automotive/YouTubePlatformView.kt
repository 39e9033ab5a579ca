/*
 * Hosts a restricted WebView for mobile YouTube as a Flutter platform view. It sits inside a
 * FrameLayout that also holds an error label and any fullscreen view. The constructor configures
 * the WebView, attaches both clients, registers navigate on the bridge and starts the gate loop;
 * the clients and the gate read and write its internal fields. dispose unregisters, stops the loop
 * and destroys the WebView, and webDestroyed guards later uses of the WebView.
 */
package com.torrodex.torrodex.automotive

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.TextView
import io.flutter.plugin.platform.PlatformView

class YouTubePlatformView(
    context: Context,
    private val factory: YouTubeViewFactory,
    args: Any?,
) : PlatformView {

    internal val frame = FrameLayout(context)
    internal val web = WebView(context)
    private val error = TextView(context).apply {
        setTextColor(Color.WHITE)
        visibility = View.GONE
    }
    /**
     * Main-thread handler used for the gate loop and for posting bridge requests out of WebView
     * callbacks.
     */
    internal val main = Handler(Looper.getMainLooper())
    /**
     * Non-null only while a fullscreen view from onShowCustomView is attached, and the WebView is
     * hidden for that time.
     */
    internal var custom: View? = null
    internal var customCallback: WebChromeClient.CustomViewCallback? = null
    internal var pausedByGate = false
    /**
     * Elapsed-realtime ms of the last diagnostic sample; the initial 0 lets the first allowed tick
     * sample at once.
     */
    internal var checkedAt = 0L
    internal var videoError = 0
    internal var observedProgress = false
    internal var previousVideoTime = 0.0
    internal var webDestroyed = false
    /**
     * Stored once, so dispose can tell by identity whether the bridge still holds this view's
     * handler and not a newer view's.
     */
    private val navigation: (String) -> Unit = ::navigate
    private val gate = YouTubeGateRunnable(this, factory)

    init {
        // Request visuals as soon as the view is created.
        factory.bridge.requireVisuals()
        // A missing or non-string url falls back to the mobile home page before
        // MediaUrlPolicy.youtube is applied.
        val initialUrl = MediaUrlPolicy.youtube(
            ((args as? Map<*, *>)?.get("url") as? String) ?: "https://m.youtube.com/"
        )
        web.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            useWideViewPort = true
            loadWithOverviewMode = true
            allowFileAccess = false
            allowContentAccess = false
            allowFileAccessFromFileURLs = false
            allowUniversalAccessFromFileURLs = false
            mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
            javaScriptCanOpenWindowsAutomatically = false
            setSupportMultipleWindows(false)
            mediaPlaybackRequiresUserGesture = true
            setGeolocationEnabled(false)
            safeBrowsingEnabled = true
        }
        CookieManager.getInstance()
            .setAcceptThirdPartyCookies(web, false)
        web.webViewClient = YouTubeWebViewClient(this, factory)
        web.webChromeClient = YouTubeWebChromeClient(factory, this)
        frame.addView(web, FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT,
        ))
        frame.addView(error)
        // The bridge keeps a single handler, so a newer view overwrites this one; that is why
        // dispose compares before clearing.
        factory.bridge.youtubeNavigation = navigation
        web.loadUrl(initialUrl)
        // Posted rather than run inline, so the first gate tick comes after construction has
        // finished.
        main.post(gate)
    }

    /**
     * Clears the fields before calling onCustomViewHidden, so a nested onHideCustomView finds no
     * callback to call a second time.
     */
    internal fun exitFullscreen() {
        val callback = customCallback
        customCallback = null
        custom?.let(frame::removeView)
        custom = null
        if (!webDestroyed) web.visibility = View.VISIBLE
        factory.bridge.updateYouTubeFullscreen(false)
        callback?.onCustomViewHidden()
    }

    /**
     * Exit and pause run even while the gate is closed. Back and home need a live, allowed WebView
     * and leave fullscreen first.
     */
    private fun navigate(command: String) {
        if (command == "youtubeExitFullscreen") {
            exitFullscreen()
            return
        }
        if (command == "youtubePause") {
            if (!webDestroyed) web.evaluateJavascript(YouTubeCarScripts.pause, null)
            return
        }
        if (webDestroyed || !factory.bridge.allowed) return
        exitFullscreen()
        when (command) {
            "youtubeBack" -> if (web.canGoBack()) web.goBack()
            "youtubeHome" -> web.loadUrl("https://m.youtube.com/")
        }
    }

    internal fun showError(message: String) {
        error.text = message
        error.visibility = View.VISIBLE
    }

    override fun getView(): View = frame

    /**
     * Clears the bridge handler only if it is still this view's, so disposing an older view does
     * not detach a newer one.
     */
    override fun dispose() {
        if (factory.bridge.youtubeNavigation === navigation) {
            exitFullscreen()
            factory.bridge.youtubeNavigation = null
        }
        main.removeCallbacks(gate)
        if (!webDestroyed) {
            web.onPause()
            web.stopLoading()
            // Set before destroy, so the code paths that check the flag skip the WebView from then
            // on.
            webDestroyed = true
            web.destroy()
        }
        frame.removeAllViews()
    }
}
