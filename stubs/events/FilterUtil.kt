/* Stand-in for an outside library's filter test: null and empty values (text, collections, maps, arrays) are filtered. */
package events

object FilterUtil {
    @JvmStatic
    fun isFiltered(value: Any?): Boolean = when (value) {
        null -> true
        is CharSequence -> value.isEmpty()
        is Collection<*> -> value.isEmpty()
        is Map<*, *> -> value.isEmpty()
        is Array<*> -> value.isEmpty()
        else -> false
    }
}
