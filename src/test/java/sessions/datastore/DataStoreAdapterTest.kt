/*
 * Drives one adapter through four modes, each chosen by a constant passed along with its target.
 * The modes forward values to a consumer, unwrap data states into a flow collector, trigger store
 * refreshes, and store session snapshots in a holder. Each test calls emit and then inspects the
 * target, so the mode constant alone decides what an emitted value does.
 */
package sessions.datastore

import app.state.SessionDetails
import app.state.StoreHolder
import app.state.StoreMode
import app.state.StoreSnapshot
import app.store.DataError
import app.store.DataNone
import app.store.DataStoreCore
import app.store.DataUnknown
import app.store.DataValue
import java.io.IOException
import java.util.function.Consumer
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test

class DataStoreAdapterTest {
  @Test
  fun eventBusModeForwardsEachValueToTheConsumer() = runBlocking {
    val seen = ArrayList<Any?>()
    // Null is forwarded like any other value rather than being dropped.
    val adapter = DataStoreAdapter(Consumer<Any?> { seen += it }, DataStoreAdapter.MODE_EVENT_BUS)

    adapter.emit("a")
    adapter.emit(null)

    assertEquals(listOf("a", null), seen)
  }

  @Test
  fun dataStateModePassesValuesAndFailsOnTheOtherStates() = runBlocking {
    val seen = ArrayList<Any?>()
    val adapter = DataStoreAdapter(FlowCollector<Any?> { seen += it }, DataStoreAdapter.MODE_DATA_STATE)
    val cause = IOException("unreadable")

    adapter.emit(DataValue(7))

    assertEquals(listOf<Any?>(7), seen)
    // An error state rethrows its own cause object, not a wrapper around it.
    assertSame(cause, assertThrows(IOException::class.java) { runBlocking { adapter.emit(DataError(cause)) } })
    // Empty and unknown states are refused with IllegalStateException, and the size check after
    // the loop shows neither reached the collector.
    for (state in listOf(DataNone, DataUnknown)) {
      assertThrows(IllegalStateException::class.java) { runBlocking { adapter.emit(state) } }
    }
    assertEquals(1, seen.size)
  }

  @Test
  fun refreshModeRereadsOnlyOnceTheStoreHoldsData() = runBlocking {
    var reads = 0
    // Each read increments and returns the counter, so the stored value tells which read produced
    // it.
    val core = DataStoreCore { ++reads }
    val adapter = DataStoreAdapter(core, DataStoreAdapter.MODE_DATA_REFRESH)

    adapter.emit(Unit)
    // The first emit came while no data was held, so it triggered no read and the store is still
    // empty.
    assertSame(DataNone, core.store.current())
    core.refresh(force = false)
    adapter.emit(Unit)

    // There is one read from the explicit refresh and one from the second emit, and the stored 2
    // shows that the emit's read came last.
    assertEquals(2, reads)
    assertEquals(2, (core.store.current() as DataValue).value)
  }

  @Test
  fun snapshotModeStoresTheSnapshotAppliesThePendingUpdateOnceAndNotifies() = runBlocking {
    val notified = ArrayList<Pair<String, StoreMode>>()
    val holder = StoreHolder { id, mode -> notified += id to mode }
    // A pending update is armed here, and the first emit should apply it in place of the emitted
    // snapshot.
    holder.hasPendingUpdate = true
    holder.pendingUpdate = { StoreSnapshot(SessionDetails("updated"), 1L, null) }
    val adapter = DataStoreAdapter(holder, DataStoreAdapter.MODE_STORE_SNAPSHOT)

    adapter.emit(StoreSnapshot(SessionDetails("first"), null, null))
    // After the first emit, the holder shows the pending update's result instead of "first".
    assertEquals("updated", holder.snapshot!!.details.id)
    adapter.emit(StoreSnapshot(SessionDetails("second"), null, null))

    // The second emit is stored as given, so the pending update ran only once.
    assertEquals("second", holder.snapshot!!.details.id)
    // Every emit notifies with GENERAL mode, including the one for "first", whose snapshot was
    // replaced.
    assertEquals(listOf("first" to StoreMode.GENERAL, "second" to StoreMode.GENERAL), notified)
  }
}
