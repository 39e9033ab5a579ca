/* Stand-in for CameraX's Preconditions (androidx.core.util's, as CameraX calls it: message first). */
package checks

object StateChecks {
    @JvmStatic
    fun checkState(message: String, condition: Boolean) {
        if (!condition) throw IllegalStateException(message)
    }
}
