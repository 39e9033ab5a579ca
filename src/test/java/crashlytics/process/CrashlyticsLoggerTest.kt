/*
 * Tests CrashlyticsLogger against a shadowed ActivityManager and ShadowLog. Running processes are
 * filtered to the app's own uid, and each is marked as default when its name equals
 * applicationInfo.processName. The current process is looked up by pid, with a fallback built from
 * the pid alone. Debug and verbose messages are written only when the "FirebaseCrashlytics" tag is
 * loggable at that level.
 */
package crashlytics.process

import android.app.ActivityManager
import android.app.ActivityManager.RunningAppProcessInfo
import android.content.Context
import android.os.Process
import android.util.Log
import crashlytics.model.ProcessDetails
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class CrashlyticsLoggerTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    /**
     * The package list is null, and importance defaults to 100 unless a test passes another value.
     */
    private fun process(name: String?, pid: Int, uid: Int, importance: Int = 100) =
        RunningAppProcessInfo(name, pid, null).apply {
            this.uid = uid
            this.importance = importance
        }

    /**
     * The shadow ActivityManager returns exactly this list as the running processes.
     */
    private fun setProcesses(vararg processes: RunningAppProcessInfo) {
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        shadowOf(manager).setProcesses(processes.toList())
    }

    @Test
    fun listsOnlyTheAppsOwnProcesses() {
        val uid = context.applicationInfo.uid
        // As on a device, where the default process takes the package's name.
        val main = context.packageName
        // The default process is recognised by this name, so it has to be set as it would be on a
        // device.
        context.applicationInfo.processName = main
        // The third process has another uid, so it must not be listed.
        setProcesses(
            process(main, Process.myPid(), uid),
            process("$main:remote", 4242, uid, 200),
            process("other.app", 77, uid + 1),
        )

        assertEquals(
            listOf(
                ProcessDetails(main, Process.myPid(), 100, true),
                ProcessDetails("$main:remote", 4242, 200, false),
            ),
            CrashlyticsLogger.getRunningProcesses(context),
        )
        // The current process is the listed entry whose pid equals Process.myPid().
        assertEquals(ProcessDetails(main, Process.myPid(), 100, true), CrashlyticsLogger.instance.getCurrentProcessInfo(context))
    }

    @Test
    fun currentProcessNotListedIsBuiltFromThePidAlone() {
        setProcesses(process("other.app", 77, context.applicationInfo.uid + 1))

        val current = CrashlyticsLogger.instance.getCurrentProcessInfo(context)

        assertEquals(Process.myPid(), current.pid)
        // When the pid is not listed, the result has importance 0 and is not marked as the default
        // process.
        assertEquals(0, current.importance)
        assertFalse(current.isDefaultProcess)
    }

    @Test
    fun ownProcessWithoutANameThrows() {
        setProcesses(process(null, 4242, context.applicationInfo.uid))

        // A process of the app's own uid with a null name makes the listing throw a
        // NullPointerException.
        assertThrows(NullPointerException::class.java) { CrashlyticsLogger.getRunningProcesses(context) }
    }

    @Test
    fun debugAndVerboseLogOnlyWhenEnabledForTheTag() {
        val logger = CrashlyticsLogger.instance
        // Before the tag is made loggable, d1 and v1 are dropped, while the warning w1 is written
        // anyway.
        logger.logDebug("d1")
        logger.logVerbose("v1")
        logger.logWarning("w1", null)
        ShadowLog.setLoggable("FirebaseCrashlytics", Log.VERBOSE)
        logger.logDebug("d2")
        logger.logVerbose("v2")

        val logged = ShadowLog.getLogsForTag("FirebaseCrashlytics").map { it.msg }
        assertEquals(listOf("w1", "d2", "v2"), logged)
        assertTrue(logger.shouldLog(Log.INFO))
    }
}
