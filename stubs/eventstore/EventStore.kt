// Stand-in for datatransport's SQLite event store, on the tables
// events(_id, backend_name, priority, payload), event_metadata(event_id, name, value) and
// log_event_dropped(log_source, reason, events_dropped_count).
package eventstore

import android.content.ContentValues
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import reasons.DropReason
import transport.EventContext

class EventStore(private val db: SQLiteDatabase, val config: Config) {
    class Config(val loadBatchSize: Int)

    fun database(): SQLiteDatabase = db

    /** Up to [limit] events of the context's backend and priority, oldest first. */
    fun loadEvents(db: SQLiteDatabase, context: EventContext, limit: Int): List<StoredEvent> {
        val events = ArrayList<StoredEvent>()
        db.query(
            "events", arrayOf("_id", "payload"), "backend_name = ? AND priority = ?",
            arrayOf(context.backendName, context.priority.ordinal.toString()), null, null, "_id", limit.toString()
        ).use { cursor ->
            while (cursor.moveToNext()) events.add(StoredEvent(cursor.getLong(0), context, EventPayload(cursor.getString(1))))
        }
        return events
    }

    /** Adds [count] to the dropped events of the log source for the reason. */
    fun recordDrop(count: Long, reason: DropReason, logSource: String) {
        val where = arrayOf(logSource, reason.number.toString())
        val known = DatabaseUtils.queryNumEntries(db, "log_event_dropped", "log_source = ? AND reason = ?", where) > 0
        if (known) {
            db.execSQL(
                "UPDATE log_event_dropped SET events_dropped_count = events_dropped_count + ? WHERE log_source = ? AND reason = ?",
                arrayOf(count, logSource, reason.number)
            )
        } else {
            val row = ContentValues()
            row.put("log_source", logSource)
            row.put("reason", reason.number)
            row.put("events_dropped_count", count)
            db.insert("log_event_dropped", null, row)
        }
    }

    companion object {
        /** "(1,2,3)" from event ids, or from stored events by their ids. */
        fun toInClause(ids: Iterable<*>): String =
            ids.joinToString(",", "(", ")") { (if (it is StoredEvent) it.id else it as Long).toString() }
    }
}
