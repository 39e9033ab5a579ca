/*
 * Runs on the main thread as a self-reposting tick, reading and writing state owned by
 * YouTubePlatformView. Once every 3 s, while allowed, a tick samples the first video element for
 * error and progress diagnostics. It then applies bridge.allowed: when closed, it hides the frame
 * and keeps media paused; when open, it shows the frame and resumes what the gate paused. The loop
 * ends when webDestroyed is set or when dispose removes the callback.
 */
package com.torrodex.torrodex.automotive

import android.os.SystemClock
import android.view.View
import org.json.JSONArray

/** Polls the car visibility gate every 200 ms, pausing or resuming playback, and reports video diagnostics. */
class YouTubeGateRunnable(
        private val platformView: YouTubePlatformView,
        private val factory: YouTubeViewFactory,
) : Runnable {
    override fun run() {
        if (platformView.webDestroyed) return
        if (platformView.webDestroyed) return
        // checkedAt is set before the asynchronous callback returns, so the ticks in between skip
        // the query.
        if (factory.bridge.allowed && SystemClock.elapsedRealtime() - platformView.checkedAt > 3_000) {
            platformView.checkedAt = SystemClock.elapsedRealtime()
            platformView.web.evaluateJavascript(
                "(function(){var v=document.querySelector('video');return v?[v.videoWidth,v.videoHeight,v.currentTime,v.error?v.error.code:0]:null})()"
            ) { value ->
                try {
                    // value is the JSON text of the returned array, or null when there is no
                    // video; JSONArray then throws, and the catch ignores it.
                    val array = JSONArray(value)
                    val time = array.optDouble(2, 0.0)
                    val code = array.optInt(3)
                    // Skips a code equal to the last reported one, while a different code is
                    // reported.
                    if (code != 0 && code != platformView.videoError) {
                        platformView.videoError = code
                        DiagnosticTelemetry.event("youtube_video_failed", mapOf(
                            "errorCode" to code,
                            "carHost" to factory.bridge.isCarHost,
                        ))
                    }
                    // Reported once per view. For example, previous 4.0 s, now 4.5 s and width
                    // 1280 give a 0.5 s advance above 0.2, which marks observedProgress.
                    if (!platformView.observedProgress && time - platformView.previousVideoTime > .2 &&
                        platformView.previousVideoTime > 0 && array.optInt(0) > 0) {
                        platformView.observedProgress = true
                        DiagnosticTelemetry.event("youtube_video_progress", mapOf(
                            "width" to array.optInt(0),
                            "height" to array.optInt(1),
                            "carHost" to factory.bridge.isCarHost,
                        ))
                    }
                    // Stored even when no event fires, so the next sample measures against this
                    // one.
                    platformView.previousVideoTime = time
                } catch (_: Throwable) {}
            }
        }
        if (platformView.webDestroyed) return
        if (!factory.bridge.allowed) {
            // Only the first closed tick runs pause and WebView.onPause; later closed ticks
            // re-pause any media started meanwhile.
            if (platformView.pausedByGate) {
                if (!platformView.webDestroyed) {
                    platformView.web.evaluateJavascript(YouTubeCarScripts.keepPaused, null)
                }
            } else {
                platformView.web.evaluateJavascript(YouTubeCarScripts.pause, null)
                platformView.web.onPause()
            }
            platformView.pausedByGate = true
            platformView.frame.visibility = View.INVISIBLE
        } else {
            // Resumes only after a gate pause, so media paused by the user is not restarted on
            // ordinary open ticks.
            if (platformView.pausedByGate) {
                platformView.web.onResume()
                platformView.web.evaluateJavascript(YouTubeCarScripts.resume, null)
            }
            platformView.pausedByGate = false
            platformView.frame.visibility = View.VISIBLE
            // Keeps the WebView hidden while a fullscreen custom view covers it.
            platformView.web.visibility = if (platformView.custom == null) View.VISIBLE else View.GONE
        }
        // Reposted on every tick that gets this far; the loop ends when dispose calls
        // removeCallbacks or when a later tick sees webDestroyed.
        platformView.main.postDelayed(this, 200)
    }
}
