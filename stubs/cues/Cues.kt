/*
 * Stand-ins for media3's Cue and its builder as the merged TTML subtitle makes them (media3's Cue
 * constructor is private): text or bitmap, and where and how large it shows.
 */
package cues

import android.graphics.Bitmap
import android.text.Layout
import android.text.SpannableStringBuilder

data class CaptionCue(
    val text: CharSequence?,
    val textAlignment: Layout.Alignment?,
    val multiRowAlignment: Layout.Alignment?,
    val bitmap: Bitmap?,
    val line: Float,
    val lineType: Int,
    val lineAnchor: Int,
    val position: Float,
    val positionAnchor: Int,
    val textSizeType: Int,
    val textSize: Float,
    val size: Float,
    val bitmapHeight: Float,
    val windowColorSet: Boolean,
    val windowColor: Int,
    val verticalType: Int,
    val shearDegrees: Float,
    val zIndex: Int,
)

class CaptionCueBuilder {
    val text: CharSequence = SpannableStringBuilder()
    var line = -3.4028235E38f
    var lineType = Int.MIN_VALUE
    var lineAnchor = Int.MIN_VALUE
    var position = -3.4028235E38f
    var size = -3.4028235E38f
    var textSize = -3.4028235E38f
    var textSizeType = Int.MIN_VALUE
    var verticalType = Int.MIN_VALUE

    fun build() = CaptionCue(text.toString(), null, null, null, line, lineType, lineAnchor, position, Int.MIN_VALUE,
        textSizeType, textSize, size, -3.4028235E38f, false, -16777216, verticalType, 0f, 0)
}
