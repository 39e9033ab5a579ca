// Stand-in for Firestore's result of an acknowledged batch: the batch, the commit version, a result
// per write, the new stream token and each document's version.
package batches

import com.google.protobuf.ByteString
import firestore.core.SnapshotVersion
import mutation.MutationBatch
import mutation.MutationResult
import sorted.KeyedMap

class BatchResult(
    val batch: MutationBatch,
    val commitVersion: SnapshotVersion,
    val mutationResults: ArrayList<MutationResult>,
    val streamToken: ByteString,
    val docVersions: KeyedMap,
)
