// Stand-in for Firestore's row consumer that removes an orphaned document: it notes the row's path as
// the last one seen, drops the document's sentinel row and collects its key. The kind is the merged
// class's variant.
package local

import android.database.Cursor
import encoding.PathCodec
import model.DocumentKey
import firestore.core.ItemSource

class OrphanRemover(
    val kind: Int,
    private val owner: StorageOwner,
    private val removed: IntArray,
    private val removedKeys: MutableList<Any?>,
    private val lastPath: Array<ItemSource>,
) : (Cursor) -> Unit {
    override fun invoke(row: Cursor) {
        val encoded = row.getString(0)
        val path = PathCodec.decode(encoded)
        lastPath[0] = path
        removed[0]++
        removedKeys.add(DocumentKey(path))
        (owner.db as LocalDb).execute("DELETE FROM target_documents WHERE path = ? AND target_id = 0", encoded)
    }
}
