/* Stand-in for a Firebase component's listener, attached to the source it follows. */
package listeners

fun interface ComponentListener {
    fun attach(source: Any?)
}
