// Stand-in for Firestore's local documents view: documents recalculated from the remote documents
// ([value]) win over the cache when documents are resolved.
package local

import model.DocumentKey
import model.MutableDoc
import cache.DocumentCache

class ChangeTracker(val value: DocumentCache) {
    private val recalculated = HashMap<DocumentKey, MutableDoc>()

    fun update(documents: Map<DocumentKey, MutableDoc>) {
        recalculated.putAll(documents)
    }

    fun resolve(keys: Set<DocumentKey>): Map<DocumentKey, MutableDoc> = keys.associateWith { recalculated[it] ?: value.get(it) }
}
