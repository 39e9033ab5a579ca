/* Stand-in for Firestore's document key (its path) and its immutable sorted key set. */
package model

import firestore.core.ItemSource
import java.util.TreeSet

data class DocumentKey(val path: ItemSource) : Comparable<DocumentKey> {
    /** The key of a path written "collection/id". */
    constructor(path: String) : this(ItemSource(path.split('/').filter { it.isNotEmpty() }))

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
