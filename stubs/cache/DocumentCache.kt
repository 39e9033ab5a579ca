/*
 * Stand-in for Firestore's remote document cache, in memory: documents by key, and the index
 * registry beside it. getAll reads the documents of the given collections that sort after the
 * offset by read time and key, at most limit of them, the earliest first.
 */
package cache

import firestore.core.ItemSource
import local.IndexRegistry
import model.DocumentKey
import model.IndexOffset
import model.MutableDoc

class DocumentCache(val indexes: IndexRegistry, private val documents: Map<DocumentKey, MutableDoc>) {
    fun get(key: Any?): MutableDoc = documents[key] ?: MutableDoc.empty(key as DocumentKey)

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
