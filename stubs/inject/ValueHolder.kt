/* Stand-in for Firebase components' provider: the dependency's value, null while it is missing. */
package inject

fun interface ValueHolder {
    fun get(): Any?
}
