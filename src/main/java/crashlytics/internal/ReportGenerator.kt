package crashlytics.internal

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

/** Turns finished sessions into reports and keeps them in published, in order. */
class ReportGenerator(private val reportManager: ReportManager) {
    val published = ArrayList<SessionReport>()

    /**
     * Publishes the session as a report under settings and drops it from the report manager. The
     * task fails for a session that is unknown or not finished.
     */
    fun publishSessionReport(settings: Any, sessionId: String): Task<Void?> {
        val session = reportManager.sessions[sessionId]
        if (session == null || !session.finished) {
            return Tasks.forException(IllegalStateException("Session $sessionId is not finished"))
        }
        reportManager.sessions.remove(sessionId)
        published += SessionReport(session, settings)
        return Tasks.forResult(null)
    }
}

class SessionReport(val session: CrashSession, val settings: Any)
