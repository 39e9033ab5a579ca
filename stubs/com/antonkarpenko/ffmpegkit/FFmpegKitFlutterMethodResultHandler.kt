/*
 * Stand-in for ffmpeg-kit's Flutter result handler (com.antonkarpenko.ffmpegkit, not served on Maven
 * Central): hands a method call's success or error, or an event, to Flutter on the main thread.
 */
package com.antonkarpenko.ffmpegkit

import android.os.Handler
import android.os.Looper
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodChannel

object FFmpegKitFlutterMethodResultHandler {
    private val main by lazy { Handler(Looper.getMainLooper()) }

    private fun onMain(block: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) block() else main.post(block)
    }

    /** The call failed with code and message. */
    @JvmStatic
    fun b(result: MethodChannel.Result, code: String?, message: String?, details: Any?) = onMain { result.error(code, message, details) }

    /** The call succeeded with value. */
    @JvmStatic
    fun c(result: MethodChannel.Result, value: Any?) = onMain { result.success(value) }

    /** An event for the Dart side's stream. */
    @JvmStatic
    fun d(events: EventChannel.EventSink, event: Any?) = onMain { events.success(event) }
}
