/* Stand-in for an outside library's two-value function. */
package arch

fun interface Mapper {
    fun combine(p0: Any?, p1: Any?): Any?
}
