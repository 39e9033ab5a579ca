/*
 * Creates Flutter platform views backed by a SurfaceView and keeps each view's surface registered
 * with MirrorOutputRegistry under a per-view token. A main-thread loop rechecks every 200 ms
 * whether the bridge allows output and the surface is attached, valid and sized. If so, it pushes
 * the surface, size, density and car-host flag; otherwise it removes the token. Surface callbacks
 * only record or clear the size, and dispose stops the loop before a final removal.
 */
package com.torrodex.torrodex.automotive

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

internal class MirrorViewFactory(
    private val bridge: MediaBridge,
) : PlatformViewFactory(StandardMessageCodec.INSTANCE) {
    override fun create(
        context: Context,
        viewId: Int,
        args: Any?,
    ): PlatformView = object : PlatformView, SurfaceHolder.Callback {
        private val surface = SurfaceView(context)
        // Identity key for this view in the registry, so several views can be registered and
        // removed independently.
        private val token = Any()
        private val main = Handler(Looper.getMainLooper())
        private val refresh = object : Runnable {
            override fun run() {
                if (bridge.allowed && surface.isAttachedToWindow &&
                    surface.holder.surface.isValid && width > 0 && height > 0
                ) {
                    MirrorOutputRegistry.update(
                        token,
                        surface.holder.surface,
                        width,
                        height,
                        context.resources.displayMetrics.densityDpi,
                        bridge.isCarHost,
                    )
                } else MirrorOutputRegistry.remove(token)
                // Reposts itself on every tick whatever the outcome, so the loop runs until
                // dispose cancels it.
                main.postDelayed(this, 200L)
            }
        }
        private var width = 0
        private var height = 0

        init {
            bridge.requireVisuals()
            surface.holder.addCallback(this)
            main.post(refresh)
        }

        override fun getView(): View = surface

        override fun dispose() {
            // Cancelling first keeps a pending tick from registering the surface again after the
            // removal below.
            main.removeCallbacks(refresh)
            surface.holder.removeCallback(this)
            MirrorOutputRegistry.remove(token)
        }

        override fun surfaceCreated(holder: SurfaceHolder) = Unit

        override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
            this.width = width; this.height = height
        }

        override fun surfaceDestroyed(holder: SurfaceHolder) {
            width = 0; height = 0; MirrorOutputRegistry.remove(token)
        }
    }
}
