/*
 * Stand-in for Firestore's local documents view: the remote documents (primary, also value) and the
 * overlays (secondary; none for a store that only collects and acknowledges). computeViews applies
 * each document's overlay: a patch merges its fields, a set replaces them, a delete leaves no
 * document. Documents recalculated by update win over the remote ones when keys are resolved;
 * refreshKeys recomputes the keys given.
 */
package local

import cache.DocumentCache
import model.DocumentKey
import model.KeySet
import model.MutableDoc
import mutation.ObjectChange
import sqlite.QueryHelper

class LocalDocuments(val primary: DocumentCache, val secondary: QueryHelper?) {
    val value: DocumentCache get() = primary
    private val recalculated = HashMap<DocumentKey, MutableDoc>()
    var refreshed: KeySet = DocumentKey.EMPTY_KEY_SET
        private set

    fun populateOverlays(overlays: MutableMap<Any?, Any?>, keys: Set<Any?>) {
        for (key in keys) if (!overlays.containsKey(key)) secondary?.overlayOf(key as DocumentKey)?.let { overlays[key] = it }
    }

    fun update(documents: Map<DocumentKey, MutableDoc>) {
        recalculated.putAll(documents)
    }

    fun resolve(keys: Set<DocumentKey>): Map<DocumentKey, MutableDoc> = keys.associateWith { recalculated[it] ?: primary.get(it) }

    fun refreshKeys(keys: KeySet) {
        refreshed = keys
    }

    fun computeViews(documents: Map<Any?, Any?>, overlays: Map<Any?, Any?>, existenceChanged: Set<Any?>): Map<Any?, Any?> {
        val views = LinkedHashMap<Any?, Any?>()
        for ((key, value) in documents) {
            val document = value as MutableDoc
            val mutation = (overlays[key] as mutation.ChangeSet?)?.documentsLockup
            views[key] = when {
                mutation == null -> document
                mutation is ObjectChange -> MutableDoc(document.key, document.version, (document.data ?: emptyMap()) + mutation.fields!!)
                else -> MutableDoc(document.key, document.version, mutation.fields)
            }
        }
        return views
    }
}
