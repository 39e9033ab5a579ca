// Stand-in for Firestore's local store as the garbage collection and batch acknowledgement see it:
// the active targets, the mutation queue, the remote documents, the overlays by batch and the local
// documents view.
package local

import android.util.SparseArray
import cache.DocumentCache

class LruCollector(
    val activeTargetIds: SparseArray<*> = SparseArray<Any>(),
    val documentCache: DocumentCache = DocumentCache(),
    val mutationQueue: MutationQueue = MutationQueue(),
    val batchTracker: BatchTracker = BatchTracker(),
    val changeTracker: ChangeTracker = ChangeTracker(documentCache),
)
