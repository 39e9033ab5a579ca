/*
 * Stand-in for Firestore's local documents view: the remote documents (primary) and the overlays
 * (secondary). computeViews applies each document's overlay: a patch merges its fields, a set
 * replaces them, a delete leaves no document.
 */
package local

import cache.DocumentCache
import model.DocumentKey
import model.MutableDoc
import mutation.ObjectChange
import sqlite.QueryHelper

class LocalDocuments(val primary: DocumentCache, val secondary: QueryHelper) {
    fun populateOverlays(overlays: MutableMap<Any?, Any?>, keys: Set<Any?>) {
        for (key in keys) if (!overlays.containsKey(key)) secondary.overlayOf(key as DocumentKey)?.let { overlays[key] = it }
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
