// Stand-in for Firestore's mutable document: key, version and fields (null when no document exists).
package model

import firestore.core.SnapshotVersion

class MutableDoc(val key: DocumentKey, var version: SnapshotVersion, var data: Map<String, Any?>?) {
    fun exists(): Boolean = data != null

    fun copy() = MutableDoc(key, version, data)

    companion object {
        /** No document at the key, at the minimum version. */
        @JvmStatic
        fun empty(key: DocumentKey): MutableDoc = MutableDoc(key, SnapshotVersion.MIN, null)
    }
}
