/* Stand-in for Firestore's document: key, read version and fields (null: no document). */
package model

import firestore.core.SnapshotVersion

class SnapshotEntry(val key: DocumentKey, val version: SnapshotVersion, val data: Map<String, Any?>?) {
    companion object {
        @JvmStatic
        fun empty(key: DocumentKey): SnapshotEntry = SnapshotEntry(key, SnapshotVersion.MIN, null)
    }
}
