/* Stand-in for share_plus's pending intent flag (not on Maven Central): FLAG_MUTABLE where the SDK has it. */
package flag

import android.app.PendingIntent
import android.os.Build

class FlagThunk(val kind: Int) : () -> Any? {
    override fun invoke(): Any? = if (Build.VERSION.SDK_INT >= 31) PendingIntent.FLAG_MUTABLE else 0
}
