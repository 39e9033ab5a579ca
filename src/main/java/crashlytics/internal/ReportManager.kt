package crashlytics.internal

import crashlytics.events.EventRecord

/**
 * The sessions of this process in the order they were opened, and the log lines not yet written
 * to the open one. The open session is the last one not closed.
 */
class ReportManager {
    val sessions = LinkedHashMap<String, CrashSession>()
    val pendingLogs = ArrayList<String>()

    fun openSession(id: String): CrashSession = CrashSession(id).also { sessions[id] = it }

    fun currentSession(): CrashSession? = sessions.values.lastOrNull { it.closedAtMillis == null }

    /** Writes the pending log lines to the open session; without one they stay pending. */
    fun flush() {
        val session = currentSession() ?: return
        session.logs += pendingLogs
        pendingLogs.clear()
    }
}

/** One session: its events and log lines, when it was closed, and whether it is finished. */
class CrashSession(val id: String) {
    val events = ArrayList<RecordedEvent>()
    val logs = ArrayList<String>()
    var closedAtMillis: Long? = null
    var finished = false
}

/** An event as recorded: its type, the throwable, the threads named in it and its record. */
class RecordedEvent(
    val type: String,
    val throwable: Throwable,
    val threadNames: List<String>,
    val record: EventRecord,
)
