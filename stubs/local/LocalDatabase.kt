/*
 * Stand-in for Firestore's SQLite persistence on Android's SQLite: a query binds its arguments in
 * order (numbers as integers, anything else as text) and is read through a cursor or row by row;
 * execute runs a statement with its arguments.
 */
package local

import android.database.Cursor
import android.database.sqlite.SQLiteCursor
import android.database.sqlite.SQLiteDatabase
import java.util.function.Consumer

class LocalDatabase(val db: SQLiteDatabase) {
    fun query(sql: String): Query = Query(sql)

    fun execute(sql: String, vararg args: Any?) = db.execSQL(sql, args)

    inner class Query(private val sql: String) {
        private var args: Array<out Any?> = emptyArray()

        fun bind(vararg values: Any?) {
            args = values
        }

        fun cursor(): Cursor = db.rawQueryWithFactory({ _, driver, table, query ->
            args.forEachIndexed { i, value ->
                when (value) {
                    null -> query.bindNull(i + 1)
                    is Number -> query.bindLong(i + 1, value.toLong())
                    else -> query.bindString(i + 1, value.toString())
                }
            }
            SQLiteCursor(driver, table, query)
        }, sql, null, "")

        fun forEach(consumer: Consumer<Cursor>) {
            cursor().use { while (it.moveToNext()) consumer.accept(it) }
        }
    }
}
