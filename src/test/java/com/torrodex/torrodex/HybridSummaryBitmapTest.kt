/*
 * Checks the 384-pixel square that HybridSummaryBitmap.draw paints from a map holding "connected"
 * and "values". It samples single pixels for the background and tile colours, and scans rectangles
 * for the colours of the value text. NATIVE graphics mode makes Robolectric really rasterise, so
 * getPixel returns drawn colours.
 */
package com.torrodex.torrodex

import android.graphics.Bitmap
import android.graphics.Color
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HybridSummaryBitmapTest {
    private val background = Color.rgb(15, 20, 26)
    private val tile = Color.rgb(29, 36, 45)

    /**
     * Looks for an exact colour match anywhere in the half-open rectangle
     * [left,right)×[top,bottom). Anti-aliased edge pixels do not match, so at least one solid
     * pixel of text is needed.
     */
    private fun Bitmap.has(color: Int, left: Int, top: Int, right: Int, bottom: Int) =
        (left until right).any { x -> (top until bottom).any { y -> getPixel(x, y) == color } }

    @Test
    fun drawsFourTilesWithTheirValuesOnA384PixelSquare() {
        val bitmap = HybridSummaryBitmap.draw(
            mapOf("connected" to true, "values" to mapOf("Güç" to "12 kW", "Hibrit SoC" to "62 %")),
        )
        assertEquals(384 to 384, bitmap.width to bitmap.height)
        // (2,2) lies outside every tile.
        assertEquals(background, bitmap.getPixel(2, 2))
        // The fourth tile spans 202..380 × 226..356, inside the square.
        assertEquals(tile, bitmap.getPixel(375, 350))
        // The last pixel lies past the fourth tile's right and bottom edges.
        assertEquals(background, bitmap.getPixel(383, 383))
        // The state of charge is drawn in teal, the other values in yellow.
        assertTrue(bitmap.has(Color.rgb(40, 224, 211), 214, 140, 380, 214))
        assertTrue(bitmap.has(Color.rgb(255, 213, 66), 24, 140, 190, 214))
        // Teal is absent from the first tile's value area, so only the charge value uses it.
        assertTrue(!bitmap.has(Color.rgb(40, 224, 211), 24, 140, 190, 214))
    }

    @Test
    fun valuesThatAreNoMapLeaveTheDashes() {
        // "values" is a String and not a map, yet draw still returns a bitmap with its
        // placeholders.
        val bitmap = HybridSummaryBitmap.draw(mapOf("values" to "bozuk"))
        // The dash of the fourth tile is there, in yellow.
        assertTrue(bitmap.has(Color.rgb(255, 213, 66), 214, 282, 380, 356))
    }
}
