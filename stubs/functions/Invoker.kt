/* Stand-in for an outside library's one-value call. */
package functions

fun interface Invoker {
    fun invoke(p0: Any?): Any?
}
