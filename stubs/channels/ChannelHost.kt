/*
 * Stand-in for a Flutter plugin's channel host (Flutter only, not on Maven Central): the method
 * channel it calls Dart on while attached (null once detached), and its log.
 */
package channels

import android.util.Log
import io.flutter.plugin.common.MethodChannel

open class ChannelHost(@JvmField var channel: MethodChannel?, private val tag: String) {
    fun log(level: Int, message: String) {
        Log.println(level, tag, message)
    }
}
