/*
 * Checks that the "torrodex/mirror" platform view registers its surface with MirrorOutputRegistry
 * only while it has a size, the bridge's gate is open and the view is alive. LiveSurfaceShadow
 * replaces Robolectric's SurfaceView holder with one whose getSurface returns a real Surface, so a
 * reported Output can be compared with the view's surface. The test changes the size, the gate and
 * disposal in turn, ticking DartEnd after each change before reading selected.
 */
package com.torrodex.torrodex.automotive

import android.app.Activity
import android.graphics.SurfaceTexture
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSurfaceView

/** Robolectric's SurfaceView holder has no surface; this one gives a live one. */
@Implements(SurfaceView::class)
class LiveSurfaceShadow : ShadowSurfaceView() {
    private val live = Surface(SurfaceTexture(0))

    @Implementation
    override fun getHolder(): SurfaceHolder = object : SurfaceHolder by fakeSurfaceHolder {
        override fun getSurface() = live
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [LiveSurfaceShadow::class])
class MirrorViewFactoryTest {
    @Test
    fun theShownSurfaceIsReportedWhileTheGateIsOpen() {
        val dart = DartEnd()
        val (id, view) = dart.create("torrodex/mirror")
        val surface = view as SurfaceView
        Robolectric.buildActivity(Activity::class.java).setup().get().setContentView(surface)
        ShadowLooper.idleMainLooper()
        // No size yet: nothing is reported.
        assertNull(MirrorOutputRegistry.selected)
        // The size set here, 800 by 480, is what the registry is expected to carry.
        shadowOf(surface).fakeSurfaceHolder.emitSurfaceChanged(0, 800, 480)
        DartEnd.tick()
        val dpi = surface.resources.displayMetrics.densityDpi
        // The DartEnd is a phone end, so carHost is false and the dpi is the view's own.
        assertEquals(MirrorOutputRegistry.Output(surface.holder.surface, 800, 480, dpi, false), MirrorOutputRegistry.selected)
        // Closing the gate removes the output, and reopening brings back the same one.
        dart.bridge.allowed = false
        DartEnd.tick()
        assertNull(MirrorOutputRegistry.selected)
        dart.bridge.allowed = true
        DartEnd.tick()
        assertEquals(800, MirrorOutputRegistry.selected?.width)
        // Once disposed, later ticks don't report it again.
        dart.dispose(id)
        DartEnd.tick(1_000)
        assertNull(MirrorOutputRegistry.selected)
    }
}
