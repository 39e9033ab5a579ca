/*
 * Checks that TextConcat.numbered places the number after the prefix, so 12 with "Kanal " gives
 * "Kanal 12".
 */
package app.sync

import org.junit.Assert.assertEquals
import org.junit.Test

class TextConcatTest {
    @Test
    fun numberedPutsTheNumberAfterThePrefix() {
        assertEquals("Kanal 12", TextConcat.numbered(12, "Kanal "))
    }
}
