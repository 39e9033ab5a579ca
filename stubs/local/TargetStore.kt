// Stand-in for Firestore's SQLite target cache: the target count (read from target_globals), removal
// of a target with its documents, and the serializer of stored targets.
package local

import com.google.firebase.firestore.proto.Target

class TargetStore(val db: LocalDb) {
    val serializer = Serializer()

    var targetCount: Long = -1L
        get() {
            if (field < 0) {
                field = db.query("SELECT target_count FROM target_globals").open().use { if (it.moveToFirst()) it.getLong(0) else 0L }
            }
            return field
        }
        private set

    fun removeTarget(targetId: Int) {
        db.execute("DELETE FROM target_documents WHERE target_id = ?", targetId)
        db.execute("DELETE FROM targets WHERE target_id = ?", targetId)
        targetCount--
    }

    fun saveMetadata() = db.execute("UPDATE target_globals SET target_count = ?", targetCount)

    class Serializer {
        fun decodeTarget(target: Target) = TargetEntry(target.targetId, target.lastListenSequenceNumber)
    }
}
