/*
 * Stand-in for Firestore's local side (sync engine, local store, mutation queues, remote store),
 * whose real classes are internal to its SDK: only what a credential change, a stream token, the
 * garbage collector and a batch acknowledgement touch. Each user has a mutation queue of its own;
 * the store starts with the signed-out user's (uid null).
 */
package local

import android.util.SparseArray
import auth.UserIdentity
import cache.DocumentCache
import com.google.android.gms.tasks.TaskCompletionSource

class SyncEngine(var currentUser: UserIdentity, val localStore: LocalStore, val remoteStore: RemoteStore) {
    /** Callers waiting for the writes pending when they asked, by batch id. */
    val pendingWriteTasks = HashMap<Int, MutableList<TaskCompletionSource<Void?>>>()
    var userChanges = 0
        private set

    fun notifyUserChanged() {
        userChanges++
    }
}

class RemoteStore(var started: Boolean = false) {
    var restarts = 0
        private set

    fun restartStreams() {
        restarts++
    }
}

class LocalStore(
    user: UserIdentity = UserIdentity(null),
    val activeTargetIds: SparseArray<*> = SparseArray<Any>(),
    val documentCache: DocumentCache = DocumentCache(),
    val batchTracker: BatchTracker = BatchTracker(),
) {
    val changeTracker = LocalDocuments(documentCache, null)
    val localViews: LocalDocuments get() = changeTracker
    private val queues = HashMap<UserIdentity, MutationQueue>()
    var mutationQueue: MutationQueue = queueOf(user)
        private set
    val persistence = Persistence()
    var indexManagerStarted = false

    fun queueOf(user: UserIdentity): MutationQueue = queues.getOrPut(user) { MutationQueue() }

    fun switchUser(user: UserIdentity) {
        mutationQueue = queueOf(user)
    }
}

/** Runs tasks one at a time, as the database does with its transactions. */
class Persistence {
    @Synchronized
    fun runTask(action: String, task: Runnable) = task.run()
}

/** Holds the mutation queue whose stream token is written. */
class FlagMessage(val mutationQueue: MutationQueue)

/** Starts a part of the local store: 0 the index manager, 1 the mutation queue. */
class StartupTask(private val store: LocalStore, private val kind: Int) : Runnable {
    override fun run() {
        if (kind == 0) store.indexManagerStarted = true else store.mutationQueue.started = true
    }
}
