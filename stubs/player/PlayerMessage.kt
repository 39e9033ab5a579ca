/* Stand-in for a player's one-time initialization gate: initialize opens it for those waiting. */
package player

import android.os.ConditionVariable

class PlayerMessage : ConditionVariable() {
    fun initialize() = open()
}
