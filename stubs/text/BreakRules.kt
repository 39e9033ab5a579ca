/*
 * Stand-in for a text library's boundary rule between two code points (-1 where there is none):
 * 0 inside a word (letters or digits on both sides), 1 at a word's start, 2 at its end, 3 between
 * two non-word code points.
 */
package text

object BreakRules {
    @JvmStatic
    fun classify(previous: Int, next: Int): Int {
        val before = previous >= 0 && Character.isLetterOrDigit(previous)
        val after = next >= 0 && Character.isLetterOrDigit(next)
        return if (before && after) 0 else if (after) 1 else if (before) 2 else 3
    }
}
