/*
 * Stand-in for a transport library's event store, in memory: events by route until uploaded. As in
 * the library, the store is also the scheduler's critical section.
 */
package persistence

import synchronization.CriticalSection
import transport.TransportEvent
import transport.TransportRoute
import work.SchedulerTask

class EventStore : CriticalSection() {
    private val events = ArrayList<Pair<TransportRoute, TransportEvent>>()

    @Synchronized
    fun persist(route: TransportRoute, event: TransportEvent) {
        events += route to event
    }

    /** Removes and returns the events stored for the route's backend. */
    @Synchronized
    fun take(route: TransportRoute): List<TransportEvent> {
        val taken = events.filter { it.first.backendName == route.backendName }
        events.removeAll(taken)
        return taken.map { it.second }
    }

    @Synchronized
    fun runCriticalSection(section: SchedulerTask): Any? = section.execute()
}
