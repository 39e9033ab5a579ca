/* Stand-in for Sentry Android's screenshot helper: a draws the view onto the canvas, then opens the latch. */
package io.sentry.android.core.internal.util

import android.graphics.Canvas
import android.view.View
import io.sentry.ILogger
import io.sentry.SentryLevel
import java.util.concurrent.CountDownLatch

object ScreenshotUtils {
    @JvmStatic
    fun a(view: View, canvas: Canvas, logger: ILogger, done: CountDownLatch) {
        try {
            view.draw(canvas)
        } catch (e: Throwable) {
            logger.log(SentryLevel.ERROR, "Taking screenshot failed (view.draw).", e)
        } finally {
            done.countDown()
        }
    }
}
