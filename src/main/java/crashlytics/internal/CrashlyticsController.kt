package crashlytics.internal

import android.content.Context
import crashlytics.tasks.TaskHolder

/**
 * Crash reporting for one process: its sessions (in reportManager), the recorder that writes
 * events to them, the generator that publishes finished ones, and whether collection is on.
 */
class CrashlyticsController(
    val dataCollection: DataCollection,
    val backgroundWorker: BackgroundWorker,
) {
    val reportManager = ReportManager()
    val eventRecorder = EventRecorder(reportManager)
    val reportGenerator = ReportGenerator(reportManager)

    /** The app's context, once known: a debuggable app rethrows a bad custom key. */
    var context: Context? = null

    /** The custom keys that go with the reports. */
    val metadata = CrashMetadata()

    /** The uncaught exception handler, once installed: while it handles a crash no non-fatal is written. */
    var crashHandler: CrashHandler? = null

    /** Starts as InitConfig says; persistedFlag is what setFlag last kept for the next start. */
    var flag = InitConfig().value
        private set
    var persistedFlag: Boolean? = null
        private set

    fun currentSessionId(): String? = reportManager.currentSession()?.id

    /** Closes the open session at timestampMillis; it takes no more events. */
    fun closeSession(timestampMillis: Long) {
        reportManager.currentSession()?.closedAtMillis = timestampMillis
    }

    /**
     * Marks the closed sessions (and the open one too with includeOpen) finished, ready to be
     * published. With async this waits for the settings of settingsHolder and runs on the
     * background worker.
     */
    fun finishSession(async: Boolean, settingsHolder: TaskHolder, includeOpen: Boolean) {
        val finish = {
            reportManager.sessions.values
                .filter { includeOpen || it.closedAtMillis != null }
                .forEach { it.finished = true }
        }
        if (async) {
            settingsHolder.completionSource.get().task
                .addOnSuccessListener(backgroundWorker.executor) { finish() }
        } else {
            finish()
        }
    }

    fun setFlag(value: Boolean, persist: Boolean) {
        flag = value
        if (persist) persistedFlag = value
    }
}
