/*
 * Stand-in for Firestore's index offset: the read time and key of the last document indexed and the
 * largest mutation batch id seen. Offsets order by read time, then key, then batch id; comparator
 * orders documents by their read time, then key.
 */
package model

import firestore.core.SnapshotVersion

class IndexOffset(val readTime: SnapshotVersion, val documentKey: DocumentKey, val largestBatchId: Int) : Comparable<IndexOffset> {
    override fun compareTo(other: IndexOffset): Int =
        compareValuesBy(this, other, { it.readTime }, { it.documentKey }, { it.largestBatchId })

    override fun toString(): String = "IndexOffset{readTime=$readTime, documentKey=$documentKey, largestBatchId=$largestBatchId}"

    companion object {
        @JvmField
        val initial = IndexOffset(SnapshotVersion.MIN, DocumentKey(""), -1)

        @JvmField
        val comparator: Comparator<Any?> = Comparator { a, b ->
            val x = a as MutableDoc
            val y = b as MutableDoc
            compareValuesBy(x, y, { it.version }, { it.key })
        }
    }
}
