/*
 * Adapts one ValueCollector to four kinds of target, chosen by mode, so each emitted value goes to
 * a consumer, a wrapped collector, a refresh call or a store holder. The target and the value are
 * cast to the types each mode expects, so a mismatched pair fails with ClassCastException.
 */
package sessions.datastore

import java.util.function.Consumer
import app.flow.ValueCollector
import app.state.StoreHolder
import app.state.StoreMode
import app.state.StoreSnapshot
import app.store.DataError
import app.store.DataNone
import app.store.DataState
import app.store.DataStoreCore
import app.store.DataUnknown
import app.store.DataValue
import kotlin.Unit

internal class DataStoreAdapter(
  private val target: Any,
  private val mode: Int,
) : ValueCollector {

  @Suppress("UNCHECKED_CAST")
  override suspend fun emit(value: Any?) {
    when (mode) {
      MODE_EVENT_BUS -> {
        val consumer = target as Consumer<Any?>
        consumer.accept(value)
      }
      MODE_DATA_STATE -> {
        // Only a DataValue reaches the wrapped collector. An error rethrows its cause, and the
        // unknown or empty states end collection with IllegalStateException.
        val state = value as DataState
        val collector = target as ValueCollector
        when (state) {
          is DataError -> throw state.cause
          is DataUnknown, is DataNone -> throw IllegalStateException("This is a bug in DataStore. Please file a bug at: https://issuetracker.google.com/issues/new?component=907884&template=1466542")
          is DataValue -> collector.emit(state.value)
        }
        Unit
      }
      MODE_DATA_REFRESH -> {
        val block = value as Unit
        val core = target as DataStoreCore
        // No forced refresh happens while the store still holds DataNone.
        if (core.store.current() !is DataNone) {
          core.refresh(force = true)
        }
      }
      else -> {
        val holder = target as StoreHolder
        val snapshot = value as StoreSnapshot
        holder.snapshot = snapshot
        // An update that was held back is applied once the first snapshot arrives.
        if (holder.hasPendingUpdate) {
          holder.hasPendingUpdate = false
          holder.applyPendingUpdate()
        }
        // This runs only after the snapshot is stored and any pending update has been applied.
        holder.update(snapshot.details.id, StoreMode.GENERAL)
      }
    }
  }

  companion object {
    const val MODE_EVENT_BUS = 0
    const val MODE_DATA_STATE = 1
    const val MODE_DATA_REFRESH = 2
    const val MODE_STORE_SNAPSHOT = 3
  }
}
