/*
 * Both segment creators must build a segment with the given id, linked back to the previous
 * segment and with a pointer count of zero.
 */
package sessions.support

import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test

class SegmentCreatorTest {
  @Test
  fun bothCreatorsLinkANewSegmentToThePreviousOne() {
    val first = SemaphoreSegment(0, null, 0)
    for (creator in listOf(SegmentCreator, SegmentCreatorAlt)) {
      // The id goes in as an Int and is read back as a Long.
      val next = creator.invoke(1, first) as SemaphoreSegment

      assertEquals(1L, next.id)
      assertSame(first, next.prev)
      assertEquals(0, next.pointers)
    }
  }
}
