/* Stand-in for a crash reporter's stream helper: closes, and logs rather than throws. */
package common

import android.util.Log
import java.io.Closeable
import java.io.IOException

object StreamUtils {
    @JvmStatic
    fun closeOrLog(closeable: Closeable?, message: String) {
        try {
            closeable?.close()
        } catch (e: IOException) {
            Log.e("FirebaseCrashlytics", message, e)
        }
    }
}
