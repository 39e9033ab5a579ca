/* Stand-in for a transport scheduler's critical section; kind 1 stores the event for its route. */
package work

import scheduling.EventScheduler
import transport.TransportEvent
import transport.TransportRoute

class SchedulerTask(private val scheduler: EventScheduler, private val route: TransportRoute, private val event: TransportEvent, private val kind: Int) {
    fun execute(): Any? {
        scheduler.guard.persist(route, event)
        return null
    }
}
