// Stand-in for Firestore's local documents view: documents recalculated from the remote documents
// ([value]) win over the cache when documents are resolved.
package local

import model.DocKey
import model.MutableDoc
import support.DocumentCache

class ChangeTracker(val value: DocumentCache) {
    private val recalculated = HashMap<DocKey, MutableDoc>()

    fun update(documents: Map<DocKey, MutableDoc>) {
        recalculated.putAll(documents)
    }

    fun resolve(keys: Set<DocKey>): Map<DocKey, MutableDoc> = keys.associateWith { recalculated[it] ?: value.get(it) }
}
