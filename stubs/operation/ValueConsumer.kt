/* Stand-in for an outside library's consumer of one value. */
package operation

fun interface ValueConsumer {
    fun accept(p0: Any?)
}
