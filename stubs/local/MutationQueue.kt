// Stand-in for Firestore's mutation queue of one user, in memory: pending batches in order, the
// documents they touch, whether it was started, and the stream token with its saved copy.
package local

import checks.Verify
import com.google.protobuf.ByteString
import model.DocumentKey
import mutation.MutationBatch

class MutationQueue {
    val batches = ArrayList<MutationBatch>()
    private val batchIdsByKey = HashMap<DocumentKey, MutableSet<Int>>()
    var started = false
    var streamToken: ByteString = ByteString.EMPTY
    var savedToken: ByteString = ByteString.EMPTY
        private set

    fun add(batch: MutationBatch) {
        batches.add(batch)
        for (key in batch.keys()) batchIdsByKey.getOrPut(key) { HashSet() }.add(batch.batchId)
    }

    fun getAllBatches(): List<MutationBatch> = batches.toList()

    fun saveToken() {
        savedToken = streamToken
    }

    fun persist() = saveToken()

    /** Only the oldest batch can be removed. */
    fun removeBatch(batch: MutationBatch) {
        Verify.check(batches.firstOrNull()?.batchId == batch.batchId, "Can only remove the first entry of the mutation queue")
        batches.removeAt(0)
        for (key in batch.keys()) {
            val ids = batchIdsByKey[key] ?: continue
            ids.remove(batch.batchId)
            if (ids.isEmpty()) batchIdsByKey.remove(key)
        }
    }

    fun performConsistencyCheck() {
        if (batches.isEmpty()) {
            Verify.check(batchIdsByKey.isEmpty(), "Document leak -- detected dangling mutation references when queue is empty.")
        }
    }
}
