/* Stand-in for Firestore's logger: level 1 and debug go to the debug log, warn to the warning log. */
package logging

import android.util.Log

object Logger {
    @JvmStatic
    fun log(level: Int, tag: String, format: String, vararg args: Any?) {
        val message = if (args.isEmpty()) format else String.format(format, *args)
        if (level <= 1) Log.d(tag, message) else Log.w(tag, message)
    }

    @JvmStatic
    fun debug(tag: String, message: String) = log(1, tag, message)

    @JvmStatic
    fun warn(tag: String, message: String) = log(2, tag, message)
}
