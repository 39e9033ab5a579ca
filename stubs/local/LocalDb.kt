// Stand-in for Firestore's SQLite persistence, on the tables targets(target_id,
// last_listen_sequence_number, target_proto), target_documents(target_id, path, sequence_number),
// target_globals(target_count), remote_documents(path) and those of overlays and indexes. A query
// binds its arguments in order.
package local

import android.database.sqlite.SQLiteDatabase
import common.Handle

class LocalDb(val sqlite: SQLiteDatabase) {
    val targetStore = TargetStore(this)
    val remoteDocs = RemoteDocs(this)

    fun query(sql: String): Handle = Handle(sqlite, sql)

    fun execute(sql: String, vararg args: Any?) = sqlite.execSQL(sql, args)
}
