/*
 * Stand-in for a shrunk app's merged lambda class (kept under its short name b_2): target and kind
 * pick the job. As a session command (DispatchTask 22) target is the command, a function of the
 * controller it runs for. Kind 20 (TypedHolder's bitmap loader wrappers) caps a loaded bitmap at
 * the holder's size as its maximum output dimension: a larger bitmap is scaled down keeping its
 * aspect ratio, any other passes through unchanged.
 */
package io.sentry.android.replay.capture

import android.graphics.Bitmap
import app.buffer.TypedHolder
import com.google.common.base.Function

class b_2(private val target: Any?, private val kind: Int) : Function<Any?, Any?> {
    @Suppress("UNCHECKED_CAST")
    override fun apply(input: Any?): Any? = when (kind) {
        20 -> capped(input as Bitmap, (target as TypedHolder).size)
        else -> (target as (Any?) -> Any?)(input)
    }

    private fun capped(bitmap: Bitmap, max: Int): Bitmap {
        val side = maxOf(bitmap.width, bitmap.height)
        if (max <= 0 || side <= max) return bitmap
        val scale = max.toDouble() / side
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.width * scale).toInt().coerceAtLeast(1), Math.round(bitmap.height * scale).toInt().coerceAtLeast(1), true)
    }
}
