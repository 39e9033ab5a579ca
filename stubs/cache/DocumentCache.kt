/*
 * Stand-in for Firestore's remote document cache, in memory: documents by key with their read
 * times, and the index registry beside it. get returns a copy, an invalid (non-existing) document
 * at version 0 when the key is unknown. The collection getAll reads the documents of the given
 * collections that sort after the offset by read time and key, at most limit of them, the
 * earliest first.
 */
package cache

import firestore.core.ItemSource
import firestore.core.SnapshotVersion
import local.IndexRegistry
import model.DocumentKey
import model.IndexOffset
import model.MutableDoc

class DocumentCache(val indexes: IndexRegistry? = null, documents: Map<DocumentKey, MutableDoc> = emptyMap()) {
    private val documents = LinkedHashMap(documents)
    val readTimes = HashMap<DocumentKey, SnapshotVersion>()

    fun get(key: Any?): MutableDoc = documents[key]?.copy() ?: MutableDoc.empty(key as DocumentKey)

    fun add(document: MutableDoc, readTime: SnapshotVersion) {
        documents[document.key] = document.copy()
        readTimes[document.key] = readTime
    }

    fun getAll(keys: Iterable<DocumentKey>): Map<DocumentKey, MutableDoc> = keys.associateWith { get(it) }

    fun getAll(collections: List<Any?>, offset: IndexOffset, limit: Int, a: Any?, b: Any?, c: Any?): MutableMap<Any?, Any?> {
        val result = LinkedHashMap<Any?, Any?>()
        documents.values
            .filter { ItemSource(it.key.path.segments.dropLast(1)) in collections }
            .filter { IndexOffset(it.version, it.key, -1) > offset }
            .sortedWith(IndexOffset.comparator)
            .take(limit)
            .forEach { result[it.key] = it }
        return result
    }
}
