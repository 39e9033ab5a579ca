// Stand-in for Firestore's document overlay cache: the overlaid documents of each pending batch.
package local

import model.DocumentKey

class BatchTracker {
    val overlays = HashMap<Int, MutableSet<DocumentKey>>()

    fun releaseBatch(batchId: Int) {
        overlays.remove(batchId)
    }
}
