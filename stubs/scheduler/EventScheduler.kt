/*
 * Stand-in for Firebase transport's DefaultScheduler (not on Maven Central): what it schedules
 * events with; its event store is also its guard.
 */
package scheduler

import backends.BackendLookup
import java.util.concurrent.Executor
import java.util.logging.Logger
import persistence.EventStore
import scheduling.WorkPlanner
import synchronization.CriticalSection

class EventScheduler(
    val executor: Executor,
    val backendRegistry: BackendLookup,
    val workScheduler: WorkPlanner,
    val eventStore: EventStore,
    val guard: CriticalSection,
) {
    companion object {
        @JvmField
        val LOGGER: Logger = Logger.getLogger("DefaultScheduler")
    }
}
