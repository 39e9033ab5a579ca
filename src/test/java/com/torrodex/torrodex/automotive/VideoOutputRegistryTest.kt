/*
 * Checks which of several player views created through DartEnd ends up holding a media controller
 * when a phone host and a car host are both connected. Each view is created under the
 * "torrodex/video" type and added to a real activity window. DartEnd.tick then settles the views:
 * a view that is passed over has no player and shows an error message instead. After the car's
 * view is disposed, playback moves to the newest phone view, and closing the phone bridge's gate
 * hides that view and takes its player away.
 */
package com.torrodex.torrodex.automotive

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.media3.common.C
import androidx.media3.session.MediaLibraryService
import androidx.media3.ui.PlayerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class VideoOutputRegistryTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * setup() drives the activity to the resumed state, so views added with addContentView are
     * attached to a window.
     */
    private val window = Robolectric.buildActivity(Activity::class.java).setup().get()

    private fun shown(dart: DartEnd): Pair<Int, PlayerView> {
        val (id, view) = dart.create("torrodex/video")
        window.addContentView(view, android.view.ViewGroup.LayoutParams(100, 100))
        return id to view as PlayerView
    }

    private fun PlayerView.message() = findViewById<TextView>(androidx.media3.ui.R.id.exo_error_message)?.text?.toString()

    @Test
    fun theCarsViewShowsTheVideoOtherwiseTheNewest() {
        val phone = DartEnd()
        val car = DartEnd(carHost = true).also { it.bridge.allowed = true }
        // Controllers connect asynchronously, so this waits up to 200 rounds of about 5 ms each.
        // Idling the main looper delivers the connection callbacks, and the loop exits early once
        // both controllers report isConnected.
        repeat(200) {
            if (phone.bridge.controller?.isConnected == true && car.bridge.controller?.isConnected == true) return@repeat
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        val carPlayer = car.bridge.controller!!
        // Video is switched off on the car controller in advance, so the last assertion of this
        // block can see the shown view turn it back on.
        carPlayer.trackSelectionParameters =
            carPlayer.trackSelectionParameters.buildUpon().setTrackTypeDisabled(C.TRACK_TYPE_VIDEO, true).build()
        // Creation order matters: older phone view, then the car view, then a newer phone view, so
        // the fallback must pick the newest phone view rather than the first.
        val (_, older) = shown(phone)
        val (carId, carView) = shown(car)
        val (_, newer) = shown(phone)
        DartEnd.tick()
        assertSame(carPlayer, carView.player)
        assertNull(newer.player)
        assertEquals("Video araç ekranında görüntüleniyor", newer.message())
        // Video that was switched off comes back on for the shown view.
        assertFalse(carPlayer.trackSelectionParameters.disabledTrackTypes.contains(C.TRACK_TYPE_VIDEO))

        // Disposing the car view leaves only the two phone views, so the next tick hands the phone
        // controller to the newer one.
        car.dispose(carId)
        DartEnd.tick()
        assertSame(phone.bridge.controller, newer.player)
        assertNull(older.player)
        assertEquals("Video diğer TorroDex ekranında görüntüleniyor", older.message())
        // A closed gate hides the view, and no view shows the video.
        phone.bridge.allowed = false
        DartEnd.tick()
        assertEquals(View.INVISIBLE, newer.visibility)
        assertNull(newer.player)
    }
}
