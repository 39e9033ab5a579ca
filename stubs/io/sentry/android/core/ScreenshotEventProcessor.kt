/*
 * Stand-in for Sentry Android's screenshot processor: b takes the activity's screenshot as PNG
 * bytes into the reference (null when the window has nothing drawn yet) and then opens the latch.
 */
package io.sentry.android.core

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import java.io.ByteArrayOutputStream
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicReference

class ScreenshotEventProcessor {
    fun capture(activity: Activity): ByteArray? {
        val view = activity.window?.peekDecorView() ?: return null
        if (view.width <= 0 || view.height <= 0) return null
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        return ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.PNG, 0, it) }.toByteArray()
    }

    companion object {
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun b(processor: ScreenshotEventProcessor, result: AtomicReference<*>, activity: Activity, done: CountDownLatch) {
            try {
                (result as AtomicReference<Any?>).set(processor.capture(activity))
            } finally {
                done.countDown()
            }
        }
    }
}
