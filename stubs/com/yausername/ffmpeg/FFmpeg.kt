/*
 * Stand-in for youtubedl-android's FFmpeg module (not served on Maven Central; it unpacks an ffmpeg
 * binary for the device): a plain stand-in whose init only marks it ready. Nothing here runs ffmpeg.
 */
package com.yausername.ffmpeg

import android.content.Context

object FFmpeg {
    const val VERSION = "stand-in (no ffmpeg on this machine)"

    @Volatile
    var initialized = false
        private set

    @JvmStatic
    fun getInstance(): FFmpeg = this

    fun init(context: Context) {
        initialized = true
    }
}
