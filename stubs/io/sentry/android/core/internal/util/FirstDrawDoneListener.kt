/*
 * Stand-in for Sentry Android's first-draw listener: runs a task once, on the main thread, after
 * the next draw of a view. b is the step taken once a window has its decor view: the window gets
 * its own callback back, and the task waits for the decor view's next draw.
 */
package io.sentry.android.core.internal.util

import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewTreeObserver
import android.view.Window
import io.sentry.android.core.BuildInfoProvider
import java.util.concurrent.atomic.AtomicBoolean

class FirstDrawDoneListener private constructor(private val view: View, private val onDrawn: Runnable) : ViewTreeObserver.OnDrawListener {
    private val drawn = AtomicBoolean()

    override fun onDraw() {
        if (drawn.getAndSet(true)) return
        Handler(Looper.getMainLooper()).post {
            view.viewTreeObserver.removeOnDrawListener(this)
            onDrawn.run()
        }
    }

    companion object {
        @JvmStatic
        fun registerForNextDraw(view: View, onDrawn: Runnable, buildInfo: BuildInfoProvider) {
            view.viewTreeObserver.addOnDrawListener(FirstDrawDoneListener(view, onDrawn))
        }

        @JvmStatic
        fun b(window: Window, windowCallback: Window.Callback?, onDrawn: Runnable, buildInfo: BuildInfoProvider) {
            window.callback = windowCallback
            val decorView = window.peekDecorView() ?: return
            registerForNextDraw(decorView, onDrawn, buildInfo)
        }
    }
}
