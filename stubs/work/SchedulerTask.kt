/* Stand-in for a transport scheduler's critical section; kind 1 stores the event for its route. */
package work

import scheduler.EventScheduler
import transport.TransportEvent
import transport.TransportRoute

class SchedulerTask(private val scheduler: EventScheduler, private val route: TransportRoute, private val event: TransportEvent, private val kind: Int) {
    fun execute(): Any? {
        scheduler.eventStore.persist(route, event)
        return null
    }
}
