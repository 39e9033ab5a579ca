/* Stand-in for Firestore's logger: level 1 is debug, the message a format with its arguments. */
package logging

import android.util.Log

object Log2 {
    @JvmStatic
    fun write(level: Int, tag: String, format: String, vararg args: Any?) {
        val message = String.format(format, *args)
        if (level <= 1) Log.d(tag, message) else Log.w(tag, message)
    }
}
