/*
 * Stand-in for Firestore's SQLite overlay cache of one user (primary: the database, secondary: the
 * user id). An overlay row holds the write as JSON text (the document's "path", "patch" true for a
 * patch, "fields" or null for a delete) and its largest batch id; decoding waits on the queue.
 */
package sqlite

import android.database.Cursor
import local.LocalDb
import model.DocumentKey
import mutation.ChangeSet
import mutation.Mutation
import mutation.ObjectChange
import org.json.JSONObject
import util.TaskQueue

class QueryHelper(val primary: LocalDb, val secondary: String) {
    fun readOverlay(queue: TaskQueue, overlays: MutableMap<Any?, Any?>, cursor: Cursor) {
        val json = String(cursor.getBlob(0), Charsets.UTF_8)
        val largestBatchId = cursor.getInt(1)
        queue.execute {
            val overlay = decode(json, largestBatchId)
            synchronized(overlays) { overlays[overlay.documentsLockup.key] = overlay }
        }
    }

    /** The overlay of one document, or null when it has none. */
    fun overlayOf(key: DocumentKey): ChangeSet? {
        val segments = key.path.segments
        val query = primary.query("SELECT overlay_mutation, largest_batch_id FROM document_overlays WHERE uid = ? AND collection_path = ? AND document_id = ?")
        query.bind(secondary, segments.dropLast(1).joinToString("/"), segments.last())
        query.cursor().use { return if (it.moveToNext()) decode(String(it.getBlob(0), Charsets.UTF_8), it.getInt(1)) else null }
    }

    private fun decode(json: String, largestBatchId: Int): ChangeSet {
        val write = JSONObject(json)
        val key = DocumentKey(write.getString("path"))
        val fields = write.optJSONObject("fields")?.let { o -> o.keys().asSequence().associateWith { o.get(it) } }
        val mutation = if (write.optBoolean("patch") && fields != null) ObjectChange(key, fields) else Mutation(key, fields)
        return ChangeSet(largestBatchId, mutation)
    }
}
