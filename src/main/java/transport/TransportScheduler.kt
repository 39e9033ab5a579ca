package transport

import backend.EventBackend
import backends.Backend
import persistence.EventStore

/** The process's transport runtime; initialize sets it up once. */
class TransportScheduler(val uploader: EventUploader) {
    companion object {
        @Volatile
        private var instance: TransportScheduler? = null

        @JvmStatic
        fun getInstance(): TransportScheduler = checkNotNull(instance) { "Not initialized!" }

        @JvmStatic
        fun initialize(store: EventStore, backends: Map<String, Backend>) {
            instance = TransportScheduler(EventUploader(store, backends))
        }
    }
}

/** Sends the stored events of a route through its backend. A route with no backend keeps them. */
class EventUploader(private val store: EventStore, private val backends: Map<String, Backend>) {
    fun upload(route: TransportRoute, attemptNumber: Int) {
        val backend = backends[route.backendName] as? EventBackend ?: return
        backend.send(store.take(route))
    }
}
