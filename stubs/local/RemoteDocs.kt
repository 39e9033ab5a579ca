// Stand-in for Firestore's SQLite remote document cache: removes documents by key.
package local

import encoding.PathCodec
import model.DocumentKey

class RemoteDocs(private val db: LocalDb) {
    fun removeAll(keys: List<*>) {
        for (key in keys) db.execute("DELETE FROM remote_documents WHERE path = ?", PathCodec.encode((key as DocumentKey).path))
    }
}
