// Stand-in for Firestore's SQLite query: SQL with bound arguments, opened as a cursor or run over
// each row (counting them, or handing each to a consumer).
package common

import android.database.Cursor
import android.database.sqlite.SQLiteCursor
import android.database.sqlite.SQLiteDatabase
import java.util.function.Consumer

class Handle(private val db: SQLiteDatabase, private val sql: String) {
    private var args: Array<out Any?> = emptyArray()

    fun bind(vararg args: Any?) {
        this.args = args
    }

    fun open(): Cursor = db.rawQueryWithFactory({ _, driver, editTable, query ->
        args.forEachIndexed { i, arg ->
            when (arg) {
                null -> query.bindNull(i + 1)
                is String -> query.bindString(i + 1, arg)
                is Number -> query.bindLong(i + 1, arg.toLong())
                is ByteArray -> query.bindBlob(i + 1, arg)
                else -> throw IllegalArgumentException("Unknown argument $arg of type ${arg.javaClass}")
            }
        }
        SQLiteCursor(driver, editTable, query)
    }, sql, null, "")

    fun cursor(): Cursor = open()

    /** Calls [row] for each row and returns how many there were. */
    fun each(row: (Cursor) -> Unit): Int {
        var count = 0
        open().use { cursor ->
            while (cursor.moveToNext()) {
                count++
                row(cursor)
            }
        }
        return count
    }

    fun forEach(consumer: Consumer<Cursor>) {
        each { consumer.accept(it) }
    }
}
