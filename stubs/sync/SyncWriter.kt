/*
 * Stand-ins for Firestore's sync engine (not on Maven Central; the engine itself talks to the
 * backend, so only its local side is here): the writer that queues local writes, its coordinator
 * with the local store, the task of each user's pending batches, the listener told to emit new
 * snapshots, and the remote store whose write pipeline is filled.
 */
package sync

import app.local.LocalWriter

class SyncWriter(@JvmField val coordinator: SyncCoordinator)

class SyncCoordinator(
    @JvmField val localStore: LocalWriter,
    @JvmField val remoteStore: RemoteStore,
    @JvmField var currentUser: Any?,
) {
    /** For each user, the completion source of each pending batch, by batch id. */
    @JvmField
    val mutationCallbacks = HashMap<Any?, Any?>()

    @JvmField
    var callback: SnapshotListener? = null

    fun checkCallback(method: String) {
        if (callback == null) throw IllegalStateException("Trying to call $method before setting callback")
    }

    fun emitSnapshots() {
        callback?.onSnapshots()
    }
}

fun interface RemoteStore {
    fun fillPipeline()
}

fun interface SnapshotListener {
    fun onSnapshots()
}
