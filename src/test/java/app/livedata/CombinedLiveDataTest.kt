/*
 * Checks that CombinedLiveData mirrors only the LiveData most recently passed to setSource,
 * starting from its initial value, and that it stops observing that source while it has no
 * observers of its own.
 */
package app.livedata

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import app.dispatch3.DispatchRunnable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CombinedLiveDataTest {
    @Test
    fun followsItsCurrentSourceOnly() {
        val combined = CombinedLiveData("none")
        assertEquals("none", combined.value)
        val seen = ArrayList<Any?>()
        val observer = Observer<Any?> { seen += it }
        combined.observeForever(observer)

        val a = MutableLiveData("a1")
        combined.setSource(a)
        val b = MutableLiveData("b1")
        combined.setSource(b)
        a.value = "a2"
        b.value = "b2"
        // a2 never arrives because setting b detached a; each new source delivers its current
        // value as soon as it is set.
        assertEquals(listOf("a1", "b1", "b2"), seen)
        // Adding the current source again comes with a new observer.
        assertThrows(IllegalArgumentException::class.java) { DispatchRunnable(1, combined, b).run() }
        // The failed re-add leaves the current value untouched.
        assertEquals("b2", combined.value)

        // Unwatched while inactive; its newer value comes once on return.
        combined.removeObserver(observer)
        assertEquals(false, b.hasObservers())
        b.value = "b3"
        seen.clear()
        combined.observeForever(observer)
        assertEquals(listOf("b3"), seen)
    }
}
