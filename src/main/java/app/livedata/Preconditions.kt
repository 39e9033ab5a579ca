package app.livedata

/** Checks of a caller's state, each failing with its message. */
object Preconditions {
    /** An internal invariant: a false condition is a bug, reported as an AssertionError. */
    @JvmStatic
    fun check(condition: Boolean, message: String) {
        if (!condition) throw AssertionError("INTERNAL ASSERTION FAILED: $message")
    }

    /** A state the call needs: a false condition throws IllegalStateException. */
    @JvmStatic
    fun checkState(condition: Boolean, message: String) {
        if (!condition) throw IllegalStateException(message)
    }

    /** A rejected argument: throws IllegalArgumentException with the formatted message. */
    @JvmStatic
    fun throwFormatted(format: String, vararg args: Any?) {
        throw IllegalArgumentException(String.format(format, *args))
    }
}
