/* Stand-in for a transport library's event backend: decorates events before they are stored, sends them on upload. */
package backend

import backends.Backend
import transport.TransportEvent

interface EventBackend : Backend {
    fun decorate(event: TransportEvent): TransportEvent

    fun send(events: List<TransportEvent>)
}
