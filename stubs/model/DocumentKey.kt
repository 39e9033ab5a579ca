/* Stand-in for Firestore's document key (a path) and its immutable sorted key set. */
package model

import java.util.TreeSet

data class DocumentKey(val path: String) : Comparable<DocumentKey> {
    override fun compareTo(other: DocumentKey): Int = path.compareTo(other.path)

    companion object {
        @JvmField
        val EMPTY_KEY_SET = KeySet(TreeSet())
    }
}

class KeySet(private val keys: TreeSet<DocumentKey>) : Iterable<DocumentKey> by keys {
    val size: Int get() = keys.size

    fun insert(key: DocumentKey): KeySet = KeySet(TreeSet(keys).apply { add(key) })
}
