/*
 * Renders a snapshot map, shaped like the one ObdCarData.snapshot() returns, into a 384x384
 * bitmap. The bitmap holds a heading, a connection line and a 2x2 grid of rounded tiles, each
 * showing one labelled value. The "connected" entry picks the subtitle, and the "values" map
 * supplies each tile's text by label.
 */
package com.torrodex.torrodex

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface

object HybridSummaryBitmap {
    fun draw(snapshot: Map<String, Any>): Bitmap {
        val size = 384
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.rgb(15, 20, 26))
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            typeface = Typeface.create("sans-serif", Typeface.NORMAL)
        }

        // Local helper that mutates the shared paint's color and size, so the tile fill color must
        // be set again before each drawRoundRect, as the loop does.
        fun text(value: String, x: Float, y: Float, sizeSp: Float, color: Int) {
            paint.color = color
            paint.textSize = sizeSp
            canvas.drawText(value, x, y, paint)
        }

        text("GÜÇ & HİBRİT", 18f, 35f, 24f, Color.WHITE)
        // Only a Boolean true counts as connected; a missing key or any other value shows the
        // disconnected line.
        text(
            if (snapshot["connected"] == true) "Canlı OBD özeti" else "OBD bağlı değil",
            18f,
            62f,
            16f,
            Color.LTGRAY,
        )

        val values = snapshot["values"] as? Map<String, Any?> ?: emptyMap()
        listOf("Güç", "Hibrit SoC", "Gerçek Tork", "Tork Yükü").forEachIndexed { index, label ->
            val column = index % 2
            val row = index / 2
            val left = 12f + column * 190f
            val top = 84f + row * 142f
            val right = left + 178f
            val bottom = top + 130f
            paint.color = Color.rgb(29, 36, 45)
            canvas.drawRoundRect(left, top, right, bottom, 12f, 12f, paint)
            text(label, left + 12f, top + 28f, 18f, Color.LTGRAY)
            // Values are cut to 17 characters, and a missing label shows a dash.
            val raw = values[label]?.toString()?.take(17) ?: "—"
            // Text longer than 10 characters drops to size 20, so a 17-character value still fits
            // the 178-wide tile.
            val valueSize = if (raw.length > 10) 20f else 29f
            // Index 1, the SoC tile, is drawn teal; every other tile is yellow.
            val color = when (index) {
                1 -> Color.rgb(40, 224, 211)
                else -> Color.rgb(255, 213, 66)
            }
            text(raw, left + 12f, top + 84f, valueSize, color)
        }
        return bitmap
    }
}
