/*
 * Stand-in for youtubedl-android's aria2c module (not served on Maven Central; it unpacks an aria2c
 * binary for the device): a plain stand-in whose init only marks it ready. Nothing here runs aria2c.
 */
package com.yausername.aria2c

import android.content.Context

object Aria2c {
    const val VERSION = "stand-in (no aria2c on this machine)"

    @Volatile
    var initialized = false
        private set

    @JvmStatic
    fun getInstance(): Aria2c = this

    fun init(context: Context) {
        initialized = true
    }
}
