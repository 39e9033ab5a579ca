/*
 * Records a fatal crash for the currently open session, then closes and finishes that session.
 * When data collection is enabled, it publishes a session report once the settings task succeeds.
 * It runs as a Callable that returns a Task. That task is already completed with null when no
 * session is open or collection is off; otherwise it is the chained report task.
 */
package crashlytics.internal

import android.util.Log
import com.google.android.gms.tasks.Tasks
import crashlytics.events.EventRecord
import crashlytics.tasks.TaskHolder
import java.util.concurrent.Callable

class FatalEventWriter(
    val controller: CrashlyticsController,
    val timestamp: Long,
    val exception: Throwable,
    val thread: Thread,
    val taskSource: TaskHolder
) : Callable<Any?> {

    override fun call(): Any? {
        // Event records take whole seconds, so a timestamp of 12345 ms becomes 12.
        val epochSeconds = timestamp / 1000
        val controller = this.controller

        val sessionId = controller.currentSessionId()

        if (sessionId == null) {
            Log.e(TAG, "Tried to write a fatal exception while no session was open.", null)
            return Tasks.forResult(null)
        }

        val reportManager = controller.reportManager
        reportManager.flush()

        val eventRecorder = controller.eventRecorder

        val recordingMsg = "Persisting fatal event for session $sessionId"
        if (Log.isLoggable(TAG, Log.VERBOSE)) {
            Log.v(TAG, recordingMsg, null)
        }

        val emptyAttributes = emptyMap<String, String>()
        val eventRecord = EventRecord(sessionId, epochSeconds, emptyAttributes)

        val crashEventType = "crash"

        eventRecorder.recordEvent(
            exception,
            thread,
            crashEventType,
            eventRecord,
            true
        )

        // The session is closed with the original millisecond value, not the seconds value.
        controller.closeSession(timestamp)

        val willCheckAsync = false

        // These steps run in order: the event is recorded, then the session is closed, then it is
        // finished, and only then is the flag reset.
        controller.finishSession(willCheckAsync, taskSource, false)

        val defaultFlagValue = InitConfig().value
        controller.setFlag(defaultFlagValue, false)

        val dc = controller.dataCollection

        val collectionEnabled = dc.isEnabled()

        if (!collectionEnabled) {
            return Tasks.forResult(null)
        }

        val sessionSettingsTask = taskSource.completionSource.get().task

        // This runs on the background executor. If the settings are null, the result is a
        // completed null task. The session id is the one captured before the session was closed.
        return sessionSettingsTask.onSuccessTask(controller.backgroundWorker.executor) { settings ->
            val data = settings ?: return@onSuccessTask Tasks.forResult(null)

            val reportGenerator = controller.reportGenerator
            val reportedSessionId = sessionId 

            reportGenerator.publishSessionReport(data, reportedSessionId)
        }
    }

    companion object {

        private const val TAG = "FirebaseCrashlytics"
    }
}
