/* Stand-in for an outside library's one-value function, for example from settings to a component. */
package transforms

fun interface ValueListener {
    fun transform(p0: Any?): Any?
}
