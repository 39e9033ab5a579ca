package app.logging

import android.util.Log

/** Media errors, to the platform log. */
object Log2 {
    @JvmStatic
    fun e(tag: String, message: String, throwable: Throwable?) {
        Log.e(tag, message, throwable)
    }
}
