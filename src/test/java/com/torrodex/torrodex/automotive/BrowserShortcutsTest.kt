/*
 * Tests BrowserShortcuts against the Robolectric application's storage. add keeps one shortcut per
 * URL, and all lists the shortcuts in order with their id, title and url. remove deletes by id and
 * ignores unknown ids. add refuses non-HTTPS or malformed addresses, blank or over-long titles,
 * and a 101st shortcut.
 */
package com.torrodex.torrodex.automotive

import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BrowserShortcutsTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun addsListsAndRemoves() {
        BrowserShortcuts.add(context, "Harita", "https://maps.example.com/")
        BrowserShortcuts.add(context, "Haber", "https://news.example.com/")
        // The same address again replaces its shortcut and moves it to the end.
        BrowserShortcuts.add(context, "Harita 2", "https://maps.example.com/")
        val all = BrowserShortcuts.all(context)
        assertEquals(listOf("Haber" to "https://news.example.com/", "Harita 2" to "https://maps.example.com/"), all.map { it["title"] to it["url"] })
        // Ids are assigned by add, so the test takes one from the listing. The unknown id that
        // follows is ignored without error.
        BrowserShortcuts.remove(context, all[0]["id"] as String)
        BrowserShortcuts.remove(context, "unknown")
        assertEquals(listOf("Harita 2"), BrowserShortcuts.all(context).map { it["title"] })
    }

    @Test
    fun refusesPlainAddressesBadTitlesAndMoreThanAHundred() {
        assertThrows(IllegalArgumentException::class.java) { BrowserShortcuts.add(context, "Düz", "http://example.com/") }
        assertThrows(IllegalArgumentException::class.java) { BrowserShortcuts.add(context, "Boşluk", "https://example.com/a b") }
        assertThrows(IllegalArgumentException::class.java) { BrowserShortcuts.add(context, " ", "https://example.com/") }
        // 121 characters is over the title limit.
        assertThrows(IllegalArgumentException::class.java) { BrowserShortcuts.add(context, "x".repeat(121), "https://example.com/") }
        (1..100).forEach { BrowserShortcuts.add(context, "S$it", "https://example.com/$it") }
        assertThrows(IllegalArgumentException::class.java) { BrowserShortcuts.add(context, "S101", "https://example.com/101") }
        // Re-adding an existing URL at the limit replaces that shortcut instead of adding one, so
        // it is accepted and the count stays 100.
        BrowserShortcuts.add(context, "S1 yeni", "https://example.com/1")
        assertEquals(100, BrowserShortcuts.all(context).size)
    }
}
