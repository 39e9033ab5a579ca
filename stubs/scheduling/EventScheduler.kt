/* Stand-in for a transport library's scheduler: its registered backends by name and the store it guards. */
package scheduling

import backends.Backend
import java.util.logging.Logger
import persistence.EventStore

class EventScheduler(val backendRegistry: Map<String, Backend>, val guard: EventStore) {
    companion object {
        @JvmField
        val LOGGER: Logger = Logger.getLogger("DefaultScheduler")
    }
}
