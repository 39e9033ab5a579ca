/*
 * Checks that two TrackerConstraintControllers built on one StateTracker share that tracker while
 * each gets a store of its own.
 */
package app.tracker

import constraint.StateTracker
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Test

class TrackerConstraintControllerTest {
    @Test
    fun controllersOnOneTrackerKeepStoresOfTheirOwn() {
        val tracker = StateTracker()
        val first = TrackerConstraintController(tracker)
        val second = TrackerConstraintController(tracker)

        assertSame(first.tracker, second.tracker)
        assertNotSame(first.store, second.store)
    }
}
