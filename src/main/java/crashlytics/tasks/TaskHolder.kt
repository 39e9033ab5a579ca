package crashlytics.tasks

import com.google.android.gms.tasks.TaskCompletionSource
import java.util.concurrent.atomic.AtomicReference

/**
 * Holds the task of the settings that reports are published under. The settings are there once
 * the completion source in completionSource is completed with them.
 */
class TaskHolder {
    val completionSource = AtomicReference(TaskCompletionSource<Any?>())
}
