/*
 * Embeds a WebView as a Flutter platform view and keeps it restricted while reporting its state to
 * a MediaBridge. The WebView and chrome client callbacks feed navigations, errors and TLS failures
 * into a BrowserLoadState. After each such event, publish() sends one snapshot map to the bridge.
 * Commands and text-input replies come back through two lambdas that the class registers on the
 * bridge. A self-reposting runnable on the main looper pauses and hides the page whenever
 * bridge.allowed is false. dispose() removes those hooks only if they are still this instance's,
 * saves the page history when possible, and destroys the WebView once.
 */
package com.torrodex.torrodex.automotive

import android.content.Context
import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.webkit.CookieManager
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.PermissionRequest
import android.webkit.RenderProcessGoneDetail
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import io.flutter.plugin.platform.PlatformView
import org.json.JSONObject
import java.util.UUID

/**
 * The optional args map may carry a "url" entry; without it the bridge's last published url is
 * loaded, unless a saved bundle is restored first.
 */
internal class BrowserView(context: Context, private val bridge: MediaBridge, args: Any?) : PlatformView {
  private val frame = FrameLayout(context)
  internal val web = WebView(context)
  private val main = Handler(Looper.getMainLooper())
  /**
   * destroyed means the WebView itself is gone, either after a renderer crash or in dispose;
   * disposed means Flutter released the view, after which publish and input confirmation stop.
   */
  private var destroyed = false
  private var disposed = false
  /**
   * Records whether the last gate tick blocked the page, so onPause/onResume and the pause/resume
   * scripts run once per transition rather than every 200 ms.
   */
  private var gated = false
  private val load = BrowserLoadState()
  /**
   * At most one page prompt is pending at a time; inputId identifies it to the bridge and
   * inputResult holds the prompt to answer.
   */
  private var inputId: String? = null
  private var inputResult: JsPromptResult? = null
  private var custom: View? = null
  private var customCallback: WebChromeClient.CustomViewCallback? = null
  /**
   * True after browserHome loads about:blank; publish then reports an empty url and no
   * back/forward, until a non-blank page starts or browserOpen runs.
   */
  private var home = false
  /**
   * Replies carrying an older id are ignored, so an answer to a cancelled request cannot confirm a
   * newer prompt.
   */
  private val inputReply: (String, String?) -> Unit = { id, value ->
    if (id == inputId) finishInput(value)
  }
  /**
   * Kept as one instance because dispose compares the bridge's hook to it by reference.
   */
  private val navigation: (String, String?) -> Unit = { command, url -> navigate(command, url) }

  // Polls the bridge every 200 ms and pauses/hides the page while browsing is not allowed.
  private val gate = object : Runnable {
    override fun run() {
      if (destroyed) return
      if (!bridge.allowed) {
        cancelInput()
        // The first blocked tick sends the pause script and later ticks send keepPaused, so
        // playback the page restarts while blocked is stopped again.
        web.evaluateJavascript(if (gated) YouTubeCarScripts.keepPaused else YouTubeCarScripts.pause, null)
        if (!gated) web.onPause()
        frame.visibility = View.INVISIBLE
        gated = true
      } else {
        if (gated) {
          web.onResume()
          web.evaluateJavascript(YouTubeCarScripts.resume, null)
        }
        frame.visibility = View.VISIBLE
        gated = false
      }
      // Reposts itself indefinitely; it ends only through removeCallbacks or the destroyed check
      // above.
      main.postDelayed(this, 200)
    }
  }

  init {
    bridge.requireVisuals()
    val version = WebView.getCurrentWebViewPackage()?.versionName ?: "unknown"
    DiagnosticTelemetry.event("browser_webview", mapOf("state" to version, "carHost" to bridge.isCarHost))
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
      // With multiple windows supported, popups reach onCreateWindow below, which refuses them.
      setSupportMultipleWindows(true); mediaPlaybackRequiresUserGesture = true
      setGeolocationEnabled(false); safeBrowsingEnabled = true
    }
    CookieManager.getInstance().setAcceptThirdPartyCookies(web, false)
    web.webViewClient = object : WebViewClient() {
      override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
        // Only main-frame errors for the document currently tracked by load count; errors from
        // superseded navigations are dropped.
        if (!request.isForMainFrame || !BrowserLoadState.sameDocument(request.url.toString(), load.mainUrl)) return
        // A certificate failure already recorded by onReceivedSslError is kept instead of being
        // replaced, so only a fresh snapshot is sent.
        if (error.errorCode == ERROR_FAILED_SSL_HANDSHAKE && load.failure?.kind == "certificate") { publish(); return }
        if (error.errorCode == ERROR_FAILED_SSL_HANDSHAKE) load.fail(
          "certificate",
          "TLS bağlantısı kurulamadı. Ağ bağlantısını ve Android System WebView güncellemesini kontrol edin.",
          code = error.errorCode
        )
        else load.fail(
          "network",
          "Sayfa yüklenemedi. İnternet bağlantısını ve adresi kontrol edip yeniden deneyin.",
          code = error.errorCode
        )
        publish()
      }
      override fun onReceivedHttpError(view: WebView, request: WebResourceRequest, response: WebResourceResponse) {
        // Statuses below 400, subframe responses and responses for other documents are ignored.
        if (!request.isForMainFrame || response.statusCode < 400 || !BrowserLoadState.sameDocument(request.url.toString(), load.mainUrl)) return
        load.fail(
          "http",
          if (response.statusCode == 403 || response.statusCode == 429) "Site erişimi sınırladı (HTTP ${response.statusCode}). Sayfadaki doğrulamayı tamamlayın veya telefon tarayıcısında deneyin."
          else "Site yanıtı: HTTP ${response.statusCode}.",
          false,
          response.statusCode
        )
        publish()
      }
      override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
        // Certificate errors are never proceeded past. load.ssl decides whether the failure hit
        // the main document; only then is fullscreen left and media paused.
        handler.cancel()
        val main = load.ssl(error.url, error.primaryError, view.url)
        if (main) { exitFullscreen(); web.evaluateJavascript(YouTubeCarScripts.pause, null) }
        DiagnosticTelemetry.event(
          "browser_tls_failed",
          mapOf("errorCode" to error.primaryError, "state" to if (main) "main_document" else "subresource", "carHost" to bridge.isCarHost)
        )
        publish()
      }
      override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
        // A new page invalidates any pending text prompt, so it is cancelled before the load is
        // tracked.
        cancelInput(); load.started(url); if (url != "about:blank") home = false; publish(loading = true)
      }
      override fun onPageFinished(view: WebView, url: String) {
        if (disposed) return
        // A YouTube page on a car host gets the search script; other allowed pages, except Google
        // sign-in, get the input script; the two are never both installed.
        if (bridge.isCarHost && MediaUrlPolicy.isYouTube(url)) view.evaluateJavascript(YouTubeCarScripts.installSearch, null)
        else if (BrowserPolicy.allowed(url) && !BrowserPolicy.googleSignIn(url)) view.evaluateJavascript(BrowserInputScripts.install, null)
        CookieManager.getInstance().flush(); publish()
      }
      override fun doUpdateVisitedHistory(view: WebView, url: String, isReload: Boolean) { load.visit(url); publish() }
      override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        val target = request.url.toString()
        // Blocked targets are always swallowed, but an error is shown only for main-frame
        // navigations.
        if (!BrowserPolicy.allowed(target)) {
          if (request.isForMainFrame) publish(error = "Yalnızca HTTPS web sayfaları açılabilir.")
          return true
        }
        if (request.isForMainFrame && BrowserPolicy.googleSignIn(target)) {
          // Sign-in started from a YouTube page is handed to the bridge's account flow; elsewhere
          // it is refused with a message.
          if (MediaUrlPolicy.isYouTube(view.url.orEmpty())) bridge.requestYouTubeAccount()
          else publish(error = "Google girişi gömülü tarayıcıda desteklenmiyor. Hesaplı YouTube menüsünü kullanabilirsiniz.")
          return true
        }
        // Recording the target before the WebView loads it lets later error callbacks match it
        // with sameDocument.
        if (request.isForMainFrame) load.begin(target)
        return false
      }
      override fun onRenderProcessGone(view: WebView, detail: RenderProcessGoneDetail): Boolean {
        // The view is unusable from here. The saved bundle is dropped so a new view does not
        // restore it, and returning true tells WebView the app handled the crash.
        cancelInput(); exitFullscreen(); main.removeCallbacks(gate); destroyed = true
        bridge.browserSavedState = null
        publish(error = "Web görünümü kapandı. Yeniden aç düğmesini kullanın.", rendererGone = true)
        frame.removeView(web); web.destroy(); return true
      }
    }
    web.webChromeClient = object : WebChromeClient() {
      override fun onJsAlert(view: WebView, url: String, message: String, result: JsResult): Boolean {
        result.cancel(); publish(error = "Web sayfasının iletişim kutusu kapatıldı."); return true
      }
      override fun onJsConfirm(view: WebView, url: String, message: String, result: JsResult): Boolean {
        result.cancel(); publish(error = "Web sayfasının onay isteği iptal edildi."); return true
      }
      // The page scripts use prompt() as a channel for native text input and YouTube search requests.
      override fun onJsPrompt(
        view: WebView,
        url: String,
        message: String,
        defaultValue: String?,
        result: JsPromptResult,
      ): Boolean {
        // The native input channel opens only for the expected marker, while browsing is allowed,
        // on a permitted page still showing in the view, and with no other prompt pending.
        if (
          message == "torrodex.browser.input.v1" &&
          bridge.allowed &&
          !disposed &&
          BrowserPolicy.allowed(url) &&
          !BrowserPolicy.googleSignIn(url) &&
          BrowserLoadState.sameDocument(url, view.url.orEmpty()) &&
          inputResult == null
        ) {
          // Malformed or missing JSON in defaultValue yields null and falls through to cancelling
          // the prompt.
          val request = runCatching { JSONObject(defaultValue.orEmpty()) }.getOrNull()
          if (request != null) {
            // The page's maxLength is capped, e.g. 5000 becomes 2048; a missing or negative (unlimited)
            // value means 2048.
            val maxLength = request.optInt("maxLength", 2048).let { if (it < 0) 2048 else it.coerceAtMost(2048) }
            inputId = UUID.randomUUID().toString()
            inputResult = result
            bridge.requestBrowserInput(
              mapOf(
                "id" to inputId,
                "value" to request.optString("value").take(maxLength),
                "maxLength" to maxLength,
                "search" to request.optBoolean("search"),
              ),
            )
            // Returning true without answering keeps the page's prompt() waiting until finishInput
            // confirms or cancels it.
            return true
          }
        }
        // Every prompt not taken above is cancelled. A YouTube search request from a car host then
        // triggers the bridge later on the main looper.
        result.cancel()
        if (bridge.isCarHost && message == "torrodex.youtube.search.v1" &&
          MediaUrlPolicy.isYouTube(url) && MediaUrlPolicy.isYouTube(view.url.orEmpty())) main.post { bridge.requestYouTubeSearch() }
        return true
      }
      // Camera, microphone and other page permission requests are always denied.
      override fun onPermissionRequest(request: PermissionRequest) = request.deny()
      override fun onProgressChanged(view: WebView, progress: Int) = publish(loading = progress < 100)
      override fun onCreateWindow(view: WebView, isDialog: Boolean, isUserGesture: Boolean, resultMsg: android.os.Message) =
        false.also { publish(error = "Açılır pencere engellendi. Bağlantıyı mevcut sekmede açın.") }
      override fun onShowCustomView(view: View, callback: CustomViewCallback) {
        // Only one custom view is shown at a time, and none while destroyed or blocked; a refused
        // view is hidden right away through its callback.
        if (custom != null || destroyed || !bridge.allowed) { callback.onCustomViewHidden(); return }
        custom = view; customCallback = callback
        web.visibility = View.GONE
        frame.addView(view, FrameLayout.LayoutParams(-1, -1))
        bridge.updateBrowserFullscreen(true)
      }
      override fun onHideCustomView() = exitFullscreen()
      // Handing null to the callback with true reports that no files were chosen.
      override fun onShowFileChooser(view: WebView, callback: ValueCallback<Array<android.net.Uri>>, params: FileChooserParams): Boolean {
        callback.onReceiveValue(null); return true
      }
    }
    // Downloads never start; the page only gets an error message.
    web.setDownloadListener { _, _, _, _, _ -> publish(error = "Bu tarayıcıda dosya indirme kapalı.") }
    frame.addView(web, FrameLayout.LayoutParams(-1, -1))
    bridge.browserNavigation = navigation
    bridge.browserInputReply = inputReply
    // restoreState returns null when nothing usable was restored, and then the requested url is
    // loaded instead; a successful restore ignores that url.
    val restored = bridge.browserSavedState?.let { web.restoreState(it) } != null
    // An explicit args url takes precedence over the bridge's last published url.
    val requested = (args as? Map<*, *>)?.get("url") as? String ?: (bridge.browserState["url"] as? String)
    if (!restored && requested != null && BrowserPolicy.allowed(requested)) { load.begin(requested); web.loadUrl(requested) }
    main.post(gate)
  }

  /**
   * The prompt is answered with cancel first, then the bridge is told to drop its input UI for the
   * same id.
   */
  private fun cancelInput() {
    val id = inputId ?: return
    finishInput(null)
    bridge.cancelBrowserInput(id)
  }

  private fun exitFullscreen() {
    // The callback is cleared before it is called, so a repeated call, such as onHideCustomView
    // arriving after this, finds nothing left to undo.
    val callback = customCallback; customCallback = null
    custom?.let(frame::removeView); custom = null
    if (!destroyed) web.visibility = View.VISIBLE
    bridge.updateBrowserFullscreen(false); callback?.onCustomViewHidden()
  }

  /**
   * The page receives JSON such as {"value":"abc"}, cut to 2048 chars. A null value, blocked
   * browsing or a disposed view makes the prompt cancel instead.
   */
  private fun finishInput(value: String?) {
    val result = inputResult ?: return
    inputResult = null; inputId = null
    if (value != null && bridge.allowed && !disposed) result.confirm(JSONObject().put("value", value.take(2048)).toString())
    else result.cancel()
  }

  private fun navigate(command: String, url: String?) {
    // Leaving fullscreen is honoured even when the view is destroyed or blocked; all other
    // commands are not.
    if (command == "browserExitFullscreen") { exitFullscreen(); return }
    if (destroyed || !bridge.allowed) return
    cancelInput(); exitFullscreen()
    when (command) {
      "browserBack" -> if (web.canGoBack()) { prepareHistory(-1); web.goBack() }
      "browserForward" -> if (web.canGoForward()) { prepareHistory(1); web.goForward() }
      "browserReload" -> (load.mainUrl.takeIf(BrowserPolicy::allowed) ?: web.url?.takeIf(BrowserPolicy::allowed))
        ?.let { web.clearSslPreferences(); load.begin(it); web.loadUrl(it) }
      "browserHome" -> {
        home = true
        // History is cleared and the saved bundle dropped, so neither back navigation nor a later
        // restore returns to the previous site.
        web.stopLoading(); web.loadUrl("about:blank"); web.clearHistory(); bridge.browserSavedState = null
        publish()
      }
      "browserOpen" -> if (url != null && BrowserPolicy.allowed(url)) { home = false; load.begin(url); web.loadUrl(url) }
    }
  }

  /**
   * Tracks the history target before goBack/goForward. For example, currentIndex 3 and delta -1
   * read entry 2; a null item, a null url or a disallowed url leaves load unchanged.
   */
  private fun prepareHistory(delta: Int) {
    val history = web.copyBackForwardList()
    history.getItemAtIndex(history.currentIndex + delta)?.url
      ?.takeIf(BrowserPolicy::allowed)?.let(load::begin)
  }

  private fun publish(loading: Boolean = false, error: String? = null, rendererGone: Boolean = false) {
    if (disposed) return
    // The first allowed candidate wins: tracked main url, then the WebView url, then the bridge's
    // last url, else empty; home always reports empty.
    val current = if (home) "" else load.mainUrl.takeIf(BrowserPolicy::allowed)
      ?: web.url?.takeIf(BrowserPolicy::allowed)
      ?: bridge.browserState["url"] as? String
      ?: ""
    // A recorded failure overrides the caller's error text, and a blocking failure forces loading
    // to false.
    val failure = load.failure
    bridge.updateBrowserState(mapOf(
      "url" to current,
      "loading" to (loading && failure?.blocking != true),
      "error" to (failure?.message ?: error),
      "blockingError" to (failure?.blocking == true),
      "errorKind" to failure?.kind,
      "errorCode" to failure?.code,
      "resourceWarning" to if (load.blockedTlsResources > 0) "Bazı sayfa öğeleri güvenli bağlantı kurulamadığı için yüklenmedi." else null,
      "canGoBack" to (!home && !destroyed && web.canGoBack()),
      "canGoForward" to (!home && !destroyed && web.canGoForward()),
      "rendererGone" to rendererGone,
    ))
  }

  override fun getView(): View = frame

  /**
   * Runs only once. Pending input and the gate are stopped before fullscreen is left and the
   * WebView is torn down.
   */
  override fun dispose() {
    if (disposed) return
    cancelInput()
    disposed = true
    main.removeCallbacks(gate)
    exitFullscreen()
    // The hooks are cleared only if they are still this instance's, so a newer view's registration
    // survives. State is saved only for a live, non-home page.
    if (bridge.browserNavigation === navigation) {
      if (!destroyed && !home) bridge.browserSavedState = Bundle().also(web::saveState)
      bridge.browserNavigation = null
    }
    if (bridge.browserInputReply === inputReply) bridge.browserInputReply = null
    if (!destroyed) {
      // Media is paused and cookies flushed before the WebView is paused, stopped, detached and
      // destroyed.
      web.evaluateJavascript(YouTubeCarScripts.pause, null)
      CookieManager.getInstance().flush()
      web.onPause(); web.stopLoading(); frame.removeView(web); destroyed = true; web.destroy()
    }
    frame.removeAllViews()
  }
}
