package transport

/** One event to send: its name, its encoded payload, and the metadata backends add to it. */
data class TransportEvent(val name: String, val payload: ByteArray, val metadata: Map<String, String> = emptyMap())
