package app.state

/**
 * Keeps the latest session snapshot read from the store. An update asked for before a snapshot
 * was there waits in pendingUpdate, and applyPendingUpdate runs it on the snapshot held. update
 * tells the listener which session is current.
 */
class StoreHolder(private val listener: (String, StoreMode) -> Unit) {
  var snapshot: StoreSnapshot? = null
  var hasPendingUpdate = false
  var pendingUpdate: ((StoreSnapshot) -> StoreSnapshot)? = null

  fun applyPendingUpdate() {
    val update = pendingUpdate ?: return
    pendingUpdate = null
    snapshot = snapshot?.let(update)
  }

  fun update(id: String, mode: StoreMode) {
    listener(id, mode)
  }
}
