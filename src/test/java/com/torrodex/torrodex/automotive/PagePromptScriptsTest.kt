/*
 * Checks that the injected page scripts call window.prompt with the exact markers that BrowserView
 * compares against.
 */
package com.torrodex.torrodex.automotive

import org.junit.Assert.assertTrue
import org.junit.Test

class PagePromptScriptsTest {
    @Test
    fun theScriptsPromptWithTheMarkersBrowserViewMatches() {
        // BrowserView compares the prompt message with these literals.
        assertTrue(BrowserInputScripts.install.contains("window.prompt('torrodex.browser.input.v1',"))
        assertTrue(YouTubeCarScripts.installSearch.contains("window.prompt('torrodex.youtube.search.v1',''"))
    }
}
