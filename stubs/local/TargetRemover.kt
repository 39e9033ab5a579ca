// Stand-in for Firestore's row consumer that removes an expired target unless it is active, counting
// the removals. The kind is the merged class's variant.
package local

import android.database.Cursor
import android.util.SparseArray

class TargetRemover(
    private val targetStore: TargetStore,
    private val activeTargetIds: SparseArray<*>,
    private val removed: IntArray,
    val kind: Int,
) : (Cursor) -> Unit {
    override fun invoke(row: Cursor) {
        val targetId = row.getInt(0)
        if (activeTargetIds.get(targetId) == null) {
            targetStore.removeTarget(targetId)
            removed[0]++
        }
    }
}
