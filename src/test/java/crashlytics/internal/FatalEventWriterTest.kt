/*
 * Runs FatalEventWriter against a CrashlyticsController whose BackgroundWorker uses an executor
 * that runs work immediately. call() returns a Task. The tests check the open session's single
 * "crash" event, its logs, when it was closed, and whether a report was published. Publishing
 * happens only with data collection on and non-null settings. When no session is open, nothing is
 * written.
 */
package crashlytics.internal

import com.google.android.gms.tasks.Task
import crashlytics.tasks.TaskHolder
import java.util.concurrent.Executor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FatalEventWriterTest {
    /**
     * Runs each task on the calling thread, so all work is done by the time call() returns.
     */
    private val direct = Executor { it.run() }
    private val crash = IllegalStateException("boom")

    private fun controller(collection: Boolean) =
        CrashlyticsController(DataCollection(collection), BackgroundWorker(direct))

    /**
     * The settings task is already complete with the given value, which may be null.
     */
    private fun settings(value: Any?) =
        TaskHolder().apply { completionSource.get().setResult(value) }

    @Test
    fun writesTheCrashClosesTheSessionAndPublishesIt() {
        val controller = controller(collection = true)
        val session = controller.reportManager.openSession("s1")
        controller.reportManager.pendingLogs += "before the crash"

        // The crash time is 12,345 ms, given in milliseconds.
        val task = FatalEventWriter(controller, 12_345L, crash, Thread.currentThread(), settings("cfg")).call() as Task<*>

        assertTrue(task.isSuccessful)
        val event = session.events.single()
        assertEquals("crash", event.type)
        assertEquals(crash, event.throwable)
        // 12,345 ms becomes 12 s, because the fraction is dropped rather than rounded.
        assertEquals(12L, event.record.timestampSeconds)
        // Logs collected before the crash are moved into the session.
        assertEquals(listOf("before the crash"), session.logs)
        assertEquals(12_345L, session.closedAtMillis)
        assertNull(controller.currentSessionId())
        val report = controller.reportGenerator.published.single()
        assertEquals(session, report.session)
        assertEquals("cfg", report.settings)
    }

    @Test
    fun keepsTheCrashButPublishesNothingWhenCollectionIsOffOrSettingsAreNull() {
        // Two cases: collection off with valid settings, and collection on with null settings.
        // Either one blocks publishing but still records and finishes the session.
        for ((collection, value) in listOf(false to "cfg", true to null)) {
            val controller = controller(collection)
            val session = controller.reportManager.openSession("s1")

            val task = FatalEventWriter(controller, 1_000L, crash, Thread.currentThread(), settings(value)).call() as Task<*>

            assertTrue(task.isSuccessful)
            assertNull(task.result)
            assertEquals("crash", session.events.single().type)
            assertTrue(session.finished)
            assertTrue(controller.reportGenerator.published.isEmpty())
        }
    }

    @Test
    fun writesNothingWithoutAnOpenSession() {
        val controller = controller(collection = true)
        // A session with closedAtMillis already set counts as not open, and it must stay
        // unchanged.
        val closed = controller.reportManager.openSession("old").apply { closedAtMillis = 5L }

        val task = FatalEventWriter(controller, 1_000L, crash, Thread.currentThread(), settings("cfg")).call() as Task<*>

        assertNull(task.result)
        assertTrue(closed.events.isEmpty())
        assertEquals(5L, closed.closedAtMillis)
        assertTrue(controller.reportGenerator.published.isEmpty())
    }
}
