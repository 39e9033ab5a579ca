/* Stand-in for Firestore's document key: the document's path; keys order by path. */
package model

import firestore.core.ItemSource

data class DocumentKey(val path: ItemSource) : Comparable<DocumentKey> {
    override fun compareTo(other: DocumentKey): Int = path.compareTo(other.path)

    override fun toString(): String = path.toString()
}
