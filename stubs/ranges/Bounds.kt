// Stand-in for a closed range of timestamps, built from its two ends in either order.
package ranges

data class Bounds(val start: Long, val end: Long) {
    companion object {
        fun combine(a: Long, b: Long): Bounds = Bounds(minOf(a, b), maxOf(a, b))
    }
}
