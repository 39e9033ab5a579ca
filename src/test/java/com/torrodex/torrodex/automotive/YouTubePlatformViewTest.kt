/*
 * Drives the YouTube platform view that DartEnd creates under the "torrodex/youtube" type, through
 * the shadow of its WebView. One test closes and reopens the bridge gate and checks, across ticks,
 * which YouTubeCarScripts are evaluated and whether the frame is visible. Another feeds fullscreen
 * views to the WebChromeClient and checks that Dart is told through "youtubeFullscreen". A third
 * checks that a search prompt reaches Dart only on the car host, and that creating the view needs
 * an open gate.
 */
package com.torrodex.torrodex.automotive

import android.view.View
import android.view.ViewGroup
import android.webkit.JsPromptResult
import android.webkit.WebChromeClient
import android.webkit.WebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class YouTubePlatformViewTest {
    /**
     * Counts onCustomViewHidden calls, so a test can tell whether a fullscreen view was refused or
     * released.
     */
    private class Hidden : WebChromeClient.CustomViewCallback {
        var times = 0
        override fun onCustomViewHidden() { times++ }
    }

    /**
     * The created view is expected to be a ViewGroup frame with the WebView as its first child.
     * The url argument is passed in the creation parameters.
     */
    private fun open(dart: DartEnd, url: String = "https://youtu.be/dQw4w9WgXcQ"): Pair<ViewGroup, WebView> {
        val frame = dart.create("torrodex/youtube", mapOf("url" to url)).second as ViewGroup
        return frame to frame.getChildAt(0) as WebView
    }

    @Test
    fun theGatePausesThePageAndResumesWhatItPaused() {
        val dart = DartEnd()
        val (frame, web) = open(dart)
        // The short link was rewritten to the watch page for the same video id before it was
        // loaded.
        assertEquals("https://www.youtube.com/watch?v=dQw4w9WgXcQ", shadowOf(web).lastLoadedUrl)
        // Runs the work posted during creation, so the page is loaded before the gate changes.
        ShadowLooper.idleMainLooper()
        dart.bridge.allowed = false
        DartEnd.tick()
        // The first tick after the gate closes sends the pause script, pauses the WebView and
        // hides the frame.
        assertEquals(YouTubeCarScripts.pause, shadowOf(web).lastEvaluatedJavascript)
        assertTrue(shadowOf(web).wasOnPauseCalled())
        assertEquals(View.INVISIBLE, frame.visibility)
        DartEnd.tick()
        // While the gate stays closed, each later tick sends keepPaused rather than pause again.
        assertEquals(YouTubeCarScripts.keepPaused, shadowOf(web).lastEvaluatedJavascript)
        dart.bridge.allowed = true
        DartEnd.tick()
        // Reopening the gate sends resume, because the page was paused by the gate.
        assertEquals(YouTubeCarScripts.resume, shadowOf(web).lastEvaluatedJavascript)
        assertEquals(View.VISIBLE, frame.visibility)
        // Pages other than YouTube's don't load.
        assertTrue(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, object : android.webkit.WebResourceRequest {
            override fun getUrl() = android.net.Uri.parse("https://example.com/")
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }))
    }

    @Test
    fun fullscreenHoldsThePlayerUntilDartLeavesItAndNotWhileGated() {
        val dart = DartEnd()
        val (frame, web) = open(dart)
        val chrome = shadowOf(web).webChromeClient
        val player = View(RuntimeEnvironment.getApplication())
        val shown = Hidden()
        chrome.onShowCustomView(player, shown)
        // The fullscreen view goes on top as the frame's last child, the WebView is hidden with
        // GONE, and Dart receives true.
        assertEquals(player, frame.getChildAt(frame.childCount - 1))
        assertEquals(View.GONE, web.visibility)
        assertEquals(true, dart.last("youtubeFullscreen"))
        // A second one is refused at once.
        val second = Hidden()
        chrome.onShowCustomView(View(RuntimeEnvironment.getApplication()), second)
        assertEquals(1, second.times)
        // Simulates Dart asking to leave fullscreen.
        dart.call("youtubeExitFullscreen")
        assertNull(player.parent)
        assertEquals(View.VISIBLE, web.visibility)
        assertEquals(false, dart.last("youtubeFullscreen"))
        // Leaving fullscreen calls the held view's callback exactly once, and the view is detached
        // from the frame.
        assertEquals(1, shown.times)
        dart.bridge.allowed = false
        val gated = Hidden()
        // With the gate closed, a fullscreen request is refused at once through its callback.
        chrome.onShowCustomView(View(RuntimeEnvironment.getApplication()), gated)
        assertEquals(1, gated.times)
    }

    @Test
    fun onlyTheCarAsksDartForASearch() {
        // Both hosts get an open gate, so the only difference between the two runs is carHost.
        for (carHost in listOf(false, true)) {
            val dart = DartEnd(carHost).also { it.bridge.allowed = true }
            val (_, web) = open(dart, "https://m.youtube.com/")
            val result = JsPromptResult {}
            // Returning true from onJsPrompt means the prompt carrying SEARCH_PROMPT was handled.
            // Idling then runs the posted call to Dart.
            assertTrue(shadowOf(web).webChromeClient.onJsPrompt(web, "https://m.youtube.com/", YouTubeCarScripts.SEARCH_PROMPT, "", result))
            ShadowLooper.idleMainLooper()
            assertEquals(carHost, dart.calls.any { it.first == "youtubeSearch" })
        }
        // The view needs an open gate.
        assertFalse(runCatching { open(DartEnd(carHost = true)) }.isSuccess)
    }
}
