/*
 * Writes Android log lines under one tag, filtered by level, and reports the app's own processes
 * as ProcessDetails. getCurrentProcessInfo builds on the companion's getRunningProcesses: it looks
 * for the entry with the current pid and, if none matches, builds a record from the platform
 * process name. Every directory and the settings provider exposed through PathProvider are null.
 */
package crashlytics.process

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Process
import android.util.Log
import crashlytics.model.ProcessDetails
import crashlytics.model.ProcessDetailsBuilder
import crashlytics.model.SettingsProvider
import java.io.File

internal class CrashlyticsLogger : PathProvider {
    companion object {
        private const val TAG = "FirebaseCrashlytics"

        /**
         * These are two separate instances, but they behave the same, since both have the same
         * null paths and no per-instance state.
         */
        val instance = CrashlyticsLogger()
        val fallbackInstance = CrashlyticsLogger()

        fun getRunningProcesses(context: Context): List<ProcessDetails> {
            val uid = context.applicationInfo.uid
            val processName = context.applicationInfo.processName
            val activityManager =
                context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
            // If there is no ActivityManager or runningAppProcesses is null, the result is an
            // empty list rather than an error.
            val running = activityManager?.runningAppProcesses ?: emptyList()
            return running
                .filterNotNull()
                .filter { it.uid == uid }
                .map { info ->
                    val name = info.processName
                        ?: throw NullPointerException("Null processName")
                    val builder = ProcessDetailsBuilder()
                    builder.setProcessName(name)
                    builder.setPid(info.pid)
                    builder.setImportance(info.importance)
                    // Only the process whose name equals the application's processName is marked
                    // as default.
                    builder.setDefaultProcess(name == processName)
                    builder.build()
                }
        }
    }

    /**
     * Levels at INFO and above always pass, and lower ones depend on Log.isLoggable for the tag.
     * So DEBUG (3), below INFO (4), needs it, while WARN (5) does not.
     */
    fun shouldLog(level: Int) =
        Log.INFO <= level || Log.isLoggable(TAG, level)

    fun logDebug(message: String) {
        if (shouldLog(Log.DEBUG)) Log.d(TAG, message, null)
    }

    override val filesDirectory: File? = null
    override val cacheDirectory: File? = null

    fun getCurrentProcessInfo(context: Context): ProcessDetails {
        val pid = Process.myPid()
        return getRunningProcesses(context)
            .firstOrNull { it.pid == pid }
            ?: run {
                val processName =
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU) {
                        Process.myProcessName()!!
                    } else {
                        Application.getProcessName() ?: ""
                    }
                val builder = ProcessDetailsBuilder()
                builder.setProcessName(processName)
                builder.setPid(pid)
                builder.setImportance(0)
                builder.setDefaultProcess(false)
                builder.build()
            }
    }

    fun logVerbose(message: String) {
        if (shouldLog(Log.VERBOSE)) Log.v(TAG, message, null)
    }

    fun logWarning(message: String, throwable: Exception?) {
        if (shouldLog(Log.WARN)) Log.w(TAG, message, throwable)
    }

    override val sessionsDirectory: File? = null
    override val settingsProvider: SettingsProvider? = null
    override val reportsDirectory: File? = null
    override val crashDirectory: File? = null
    override val nativeReportsDirectory: File? = null
}
