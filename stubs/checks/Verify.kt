// Stand-in for Firestore's internal assertions: a failed one throws an AssertionError.
package checks

object Verify {
    fun fail(format: String, vararg args: Any?): AssertionError =
        throw AssertionError("INTERNAL ASSERTION FAILED: " + String.format(format, *args))

    fun check(condition: Boolean, format: String, vararg args: Any?) {
        if (!condition) fail(format, *args)
    }
}
