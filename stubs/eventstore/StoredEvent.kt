// Stand-in for a datatransport event read back from the store: its row id, its context and its
// payload with metadata.
package eventstore

import transport.EventContext

data class StoredEvent(val id: Long, val context: EventContext, val payload: EventPayload)

data class EventPayload(val data: String, val metadata: Map<String, String> = emptyMap()) {
    fun toBuilder() = Builder(data, LinkedHashMap(metadata))

    class Builder(private val data: String, private val metadata: MutableMap<String, String>) {
        fun addMetadata(name: String, value: String) = apply { metadata[name] = value }

        fun build() = EventPayload(data, metadata)
    }
}
