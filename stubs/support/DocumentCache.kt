// Stand-in for Firestore's remote document cache, in memory: each get returns a copy, an invalid
// (non-existing) document at version 0 when the key is unknown.
package support

import firestore.core.SnapshotVersion
import model.DocKey
import model.MutableDoc

class DocumentCache {
    private val documents = HashMap<DocKey, MutableDoc>()
    val readTimes = HashMap<DocKey, SnapshotVersion>()

    fun get(key: DocKey): MutableDoc = documents[key]?.copy() ?: MutableDoc(key, SnapshotVersion.MIN, null)

    fun add(document: MutableDoc, readTime: SnapshotVersion) {
        documents[document.key] = document.copy()
        readTimes[document.key] = readTime
    }

    fun getAll(keys: Iterable<DocKey>): Map<DocKey, MutableDoc> = keys.associateWith { get(it) }
}
