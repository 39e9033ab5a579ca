/*
 * Stand-in for share_plus's success manager (the share_plus Flutter plugin is not on Maven Central):
 * the Dart call that waits for the share to end (replied is false while it waits), answered once.
 */
package sharing

import io.flutter.plugin.common.MethodChannel
import java.util.concurrent.atomic.AtomicBoolean

class ShareResultManager {
    val replied = AtomicBoolean(true)
    var pendingResult: MethodChannel.Result? = null
}
