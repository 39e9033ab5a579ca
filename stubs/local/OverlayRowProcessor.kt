/*
 * Stand-in for Firestore's overlay row reader: each row's batch id, collection path and document id
 * are kept as the last seen, and the overlay is read into result.
 */
package local

import android.database.Cursor
import java.util.function.Consumer
import sqlite.QueryHelper
import util.TaskQueue

class OverlayRowProcessor(
    private val cache: QueryHelper,
    private val lastBatchId: IntArray,
    private val lastPath: Array<String?>,
    private val lastDocumentId: Array<String?>,
    private val queue: TaskQueue,
    private val result: MutableMap<Any?, Any?>,
) : Consumer<Cursor> {
    override fun accept(row: Cursor) {
        lastBatchId[0] = row.getInt(1)
        lastPath[0] = row.getString(2)
        lastDocumentId[0] = row.getString(3)
        cache.readOverlay(queue, result, row)
    }
}
