// Stand-in for Firestore's document overlay cache: the overlaid documents of each pending batch.
package local

import model.DocKey

class BatchTracker {
    val overlays = HashMap<Int, MutableSet<DocKey>>()

    fun releaseBatch(batchId: Int) {
        overlays.remove(batchId)
    }
}
