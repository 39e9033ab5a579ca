package app.log

import android.util.Log

/** Camera warnings, to the platform log. */
object CameraLog {
    @JvmStatic
    fun warn(tag: String, message: String, throwable: Throwable?) {
        Log.w(tag, message, throwable)
    }
}
