/*
 * Checks how BrowsePages splits a list into windows of at most two rows, each with an id for the
 * next window, and which page ids parse refuses.
 */
package com.torrodex.torrodex.automotive

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class BrowsePagesTest {
    @Test
    fun longListsPageTwoRowsAndANextItemThatWrapsToTheFirstPage() {
        val first = BrowsePages.window(BrowsePages.parse("live")!!, 5)
        assertEquals(BrowsePages.Window(0, 2, "page|live|1|1", 1, 3), first)
        // Page 2 of five items covers rows 4 to 5. Its next id wraps to page 0 and raises the last
        // field from 7 to 8.
        val last = BrowsePages.window(BrowsePages.parse("page|live|2|7")!!, 5)
        assertEquals(BrowsePages.Window(4, 5, "page|live|0|8", 0, 3), last)
        // A page past the end shows the last one; the generation wraps within what parse takes.
        assertEquals(4, BrowsePages.window(BrowsePages.Location("live", 9, 65_535), 5).from)
        // From 65535 the next generation is 0, not 65536, which parse would refuse.
        assertEquals("page|live|0|0", BrowsePages.window(BrowsePages.Location("live", 2, 65_535), 5).nextId)
        // Short lists come whole, unless they refresh.
        assertEquals(BrowsePages.Window(0, 3, null, 0, 1), BrowsePages.window(BrowsePages.Location("dtc"), 3))
        // refreshable gives even an empty list a next id, pointing at page 0 with the generation
        // raised from 0 to 1.
        assertEquals("page|dtc|0|1", BrowsePages.window(BrowsePages.Location("dtc"), 0, refreshable = true).nextId)
    }

    @Test
    fun malformedIdsAreRefused() {
        // Refused in turn: too few fields, three fields, an empty list name, a negative page, a
        // page above 10000, a generation above 65535, and a 181-character id.
        listOf("a|b", "page|live|1", "page||1|0", "page|live|-1|0", "page|live|10001|0", "page|live|0|65536", "x".repeat(181))
            .forEach { assertNull(it, BrowsePages.parse(it)) }
    }
}
