package crashlytics.internal

import crashlytics.events.EventRecord

/** Writes events to the session that their record names. */
class EventRecorder(private val reportManager: ReportManager) {
    /**
     * Adds the event to its session, naming the thread it happened on, or every live thread when
     * includeAllThreads is set. An event for an unknown session is dropped.
     */
    fun recordEvent(
        throwable: Throwable,
        thread: Thread,
        type: String,
        record: EventRecord,
        includeAllThreads: Boolean,
    ) {
        val session = reportManager.sessions[record.sessionId] ?: return
        val threads = if (includeAllThreads) {
            listOf(thread.name) + Thread.getAllStackTraces().keys.filter { it !== thread }.map { it.name }
        } else {
            listOf(thread.name)
        }
        session.events += RecordedEvent(type, throwable, threads, record)
    }
}
