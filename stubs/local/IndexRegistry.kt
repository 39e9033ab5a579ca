/*
 * Stand-in for Firestore's index manager: the field indexes by id, the queue of indexes to update
 * next (least recently updated first), the greatest sequence number given out, and the documents
 * whose index entries were written.
 */
package local

import java.util.PriorityQueue
import model.DatabaseIdEntry
import model.DocumentKey
import model.MutableDoc

class IndexRegistry(val db: LocalDb, val uid: String, indexes: List<DatabaseIdEntry>) {
    var started = true
    private val byId = LinkedHashMap<Int, DatabaseIdEntry>()
    val nextIndexQueue = PriorityQueue<DatabaseIdEntry>(compareBy({ it.state.sequenceNumber }, { it.collectionGroup }))
    var sequenceNumber = 0L
    val indexedDocuments = LinkedHashMap<DocumentKey, MutableDoc>()

    init {
        indexes.forEach(::updateIndex)
        sequenceNumber = indexes.maxOfOrNull { it.state.sequenceNumber } ?: 0L
    }

    fun getIndexes(collectionGroup: String): Collection<DatabaseIdEntry> = byId.values.filter { it.collectionGroup == collectionGroup }

    fun updateEntries(documents: BatchResult.Documents) {
        for ((key, document) in documents) indexedDocuments[key as DocumentKey] = document as MutableDoc
    }

    fun updateIndex(index: DatabaseIdEntry) {
        byId.put(index.indexId, index)?.let { nextIndexQueue.remove(it) }
        nextIndexQueue.add(index)
    }
}
