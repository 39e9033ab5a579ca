package transport

import events.EventPriority

/** Where events go: the backend by name, and the priority they are sent with. */
data class TransportRoute(val backendName: String, val priority: EventPriority = EventPriority.DEFAULT) {
    fun withPriority(priority: EventPriority): TransportRoute = copy(priority = priority)
}

/** A transport bound to one route; its events take context. */
class TransportChannel(val context: TransportRoute)
