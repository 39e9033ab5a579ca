/*
 * Stand-in for R8's helper of an unboxed enum (R8-merged): the states are stored as ordinal + 1,
 * 0 being null, so a null state throws here.
 */
package states

object Cursor2 {
    @JvmStatic
    fun ordinal(state: Int): Int {
        if (state == 0) throw NullPointerException("state is null")
        return state - 1
    }
}
