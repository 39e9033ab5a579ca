package crashlytics.events

/**
 * Where and when an event happened: its session, the time in whole seconds and its custom
 * attributes.
 */
class EventRecord(
    val sessionId: String,
    val timestampSeconds: Long,
    val customAttributes: Map<*, *>,
)
