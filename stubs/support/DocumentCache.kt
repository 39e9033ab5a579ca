// Stand-in for Firestore's remote document cache, in memory: each get returns a copy, an invalid
// (non-existing) document at version 0 when the key is unknown.
package support

import firestore.core.SnapshotVersion
import model.DocumentKey
import model.MutableDoc

class DocumentCache {
    private val documents = HashMap<DocumentKey, MutableDoc>()
    val readTimes = HashMap<DocumentKey, SnapshotVersion>()

    fun get(key: DocumentKey): MutableDoc = documents[key]?.copy() ?: MutableDoc(key, SnapshotVersion.MIN, null)

    fun add(document: MutableDoc, readTime: SnapshotVersion) {
        documents[document.key] = document.copy()
        readTimes[document.key] = readTime
    }

    fun getAll(keys: Iterable<DocumentKey>): Map<DocumentKey, MutableDoc> = keys.associateWith { get(it) }
}
