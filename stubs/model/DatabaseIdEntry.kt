/* Stand-in for Firestore's field index: its id, collection group, segments and state. */
package model

class DatabaseIdEntry(val indexId: Int, val collectionGroup: String, val segments: Any?, val state: SequenceNumber)
