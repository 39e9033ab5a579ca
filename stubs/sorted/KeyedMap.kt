// Stand-in for Firestore's immutable sorted map, read by key.
package sorted

class KeyedMap(private val entries: Map<*, *>) {
    fun lookup(key: Any?): Any? = entries[key]
}
