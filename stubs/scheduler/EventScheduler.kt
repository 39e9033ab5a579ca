/*
 * Stand-in for Firebase transport's DefaultScheduler (not on Maven Central): what it schedules
 * events with.
 */
package scheduler

import backends.BackendLookup
import java.util.concurrent.Executor
import persistence.EventRecords
import scheduling.WorkPlanner
import synchronization.CriticalSection

class EventScheduler(
    val executor: Executor,
    val backendRegistry: BackendLookup,
    val workScheduler: WorkPlanner,
    val eventStore: EventRecords,
    val guard: CriticalSection,
)
