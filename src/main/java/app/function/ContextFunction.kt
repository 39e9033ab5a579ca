package app.function

import android.content.Context
import android.content.SharedPreferences

/**
 * Lazily opens what a context holds under a name. Kind 1 opens the private preferences file name.
 */
class ContextFunction(
    private val kind: Int,
    private val context: Context,
    private val name: String,
) : () -> SharedPreferences {
    override fun invoke(): SharedPreferences = when (kind) {
        1 -> context.getSharedPreferences(name, Context.MODE_PRIVATE)
        else -> throw IllegalArgumentException("Unknown kind $kind")
    }
}
