/*
 * Tests LegacyCarService as a media browser host would use it. setUp seeds ObdCarData with two
 * values and two codes, binds the service in-process, connects a MediaBrowserCompat and takes the
 * newest session recorded by MediaSessionHostShadow. children subscribes to a parent and flattens
 * each item to "id|title|subtitle". Playback is driven through the session callback that the
 * shadow captured, and the metadata and state the service publishes are read back.
 */
package com.torrodex.torrodex

import android.content.ComponentName
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.media.MediaMetadata
import android.media.session.PlaybackState
import android.os.Looper
import android.os.Process
import android.service.media.MediaBrowserService
import android.support.v4.media.MediaBrowserCompat
import androidx.media3.common.C
import androidx.media3.session.MediaController
import androidx.media3.session.SessionToken
import com.torrodex.torrodex.automotive.AutomotivePlaybackService
import com.torrodex.torrodex.automotive.LegacyCarService
import com.torrodex.torrodex.automotive.bindPlaybackService
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** SzkMediaService, as LegacyCarService in the manifest, browsed and played as Android Auto does. */
@RunWith(RobolectricTestRunner::class)
class MediaBrowserTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var service: LegacyCarService
    private lateinit var browser: MediaBrowserCompat
    private lateinit var session: MediaSessionHostShadow
    /**
     * Counts onChildrenLoaded calls per parent id across the whole test, so a notified list shows
     * up as an extra load.
     */
    private val loads = mutableMapOf<String, Int>()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Before
    fun setUp() {
        ObdCarData.update(mapOf("Devir" to "800 rpm", "Güç" to "12 kW"), true)
        ObdCarData.updateDtcs(listOf("P0300 — Tekleme", "P0420"))
        val component = ComponentName(app, LegacyCarService::class.java)
        service = Robolectric.setupService(LegacyCarService::class.java)
        shadowOf(app).setComponentNameAndServiceForBindService(component, service.onBind(Intent(MediaBrowserService.SERVICE_INTERFACE)))
        browser = MediaBrowserCompat(app, component, MediaBrowserCompat.ConnectionCallback(), null)
        browser.connect()
        idle()
        // sessions is a companion list that nothing shown clears. last() is the session that this
        // test's service most recently gave a callback.
        session = MediaSessionHostShadow.sessions.last()
    }

    /**
     * If no load arrives before idle returns, the result is an empty list.
     */
    private fun children(id: String): List<String> {
        var loaded = emptyList<MediaBrowserCompat.MediaItem>()
        browser.subscribe(id, object : MediaBrowserCompat.SubscriptionCallback() {
            override fun onChildrenLoaded(parentId: String, children: List<MediaBrowserCompat.MediaItem>) {
                loaded = children
                loads[parentId] = (loads[parentId] ?: 0) + 1
            }
        })
        idle()
        // A null subtitle becomes "", so a code with no text ends in "|".
        return loaded.map { "${it.mediaId}|${it.description.title}|${it.description.subtitle ?: ""}" }
    }

    @Test
    fun onlyTheAppTheTrustedHostOrGmsSignedClientsGetARoot() {
        // The app's own package, calling with its own uid, is given a root.
        assertNotNull(service.onGetRoot(app.packageName, Process.myUid(), null))
        val packages = shadowOf(app.packageManager)
        packages.setPackagesForUid(10_200, "com.example.player")
        assertNull(service.onGetRoot("com.example.player", 10_200, null))
        packages.setPackagesForUid(10_201, "com.google.android.projection.gearhead")
        assertNull("an unpinned Android Auto signer", service.onGetRoot("com.google.android.projection.gearhead", 10_201, null))
        // The host package name is refused when the calling uid does not own it.
        assertNull("a package the uid does not own", service.onGetRoot("com.google.android.projection.gearhead", 10_200, null))

        // Both packages below are installed with this one signature, so the player matches the
        // package flagged as system GMS byte for byte.
        val key = arrayOf(Signature(byteArrayOf(7, 7, 7)))
        packages.installPackage(PackageInfo().apply {
            packageName = "com.google.android.gms"
            signatures = key
            applicationInfo = ApplicationInfo().apply { packageName = "com.google.android.gms"; flags = ApplicationInfo.FLAG_SYSTEM }
        })
        packages.installPackage(PackageInfo().apply { packageName = "com.example.player"; signatures = key })
        assertNotNull("signed like system GMS", service.onGetRoot("com.example.player", 10_200, null))
    }

    @Test
    fun browseTreeIsPagedTwoRowsAndANextItem() {
        // The root holds four hubs, compared by media id only.
        assertEquals(listOf("hub:obd", "hub:video", "hub:youtube", "hub:mirror"), children(browser.root).map { it.substringBefore('|') })
        // The live list has twelve metrics, two per page, so the first page shows 1–2/12 and its
        // page item leads to page 2 of 6. Media ids of page items contain "|" themselves, so the
        // flattened string has more fields.
        assertEquals(
            listOf("m:Devir|Devir|800 rpm", "m:Hız|Hız|—", "page|live|1|1|Sonraki sayfa (2/6)|1–2/12 · dokununca güncellenir"),
            children("live"),
        )
        // Page 2 (zero-based) of the five-metric power list holds only the fifth metric. Its page
        // item points back to page 0.
        assertEquals(
            listOf("m:Hibrit SoC|Hibrit SoC|—", "page|power|0|6|Başa dön / Yenile|5–5/5 · dokununca güncellenir"),
            children("page|power|2|5"),
        )
        val codes = children("dtc")
        // The code and its text are split into title and subtitle.
        assertEquals("P0300|Tekleme", codes[0].substringAfter('|'))
        assertTrue(codes[0].startsWith("dcode:") && codes[0].substringBefore('|').length == 70)
        assertEquals("P0420|", codes[1].substringAfter('|'))
        assertEquals(listOf("video:demo", "visual:tv"), children("hub:video").map { it.substringBefore('|') })
    }

    @Test
    fun obdItemsPublishAtMostOncePerSecondAndVisualItemsFailWithoutAHost() {
        // Plays as the host would, through the captured callback. A metric item publishes its
        // value as the title and stays paused.
        session.callback!!.onPlayFromMediaId("m:Devir", null)
        idle()
        assertEquals("800 rpm", session.metadata!!.getString(MediaMetadata.METADATA_KEY_TITLE))
        assertEquals(PlaybackState.STATE_PAUSED, session.state!!.state)

        ObdCarData.update(mapOf("Devir" to "900 rpm"), true)
        // Two updates arrive in quick succession. Before a second has passed, the first value is
        // still shown, and after one second only the latest is published, so 900 is skipped.
        ObdCarData.update(mapOf("Devir" to "1000 rpm"), true)
        idle()
        assertEquals("800 rpm", session.metadata!!.getString(MediaMetadata.METADATA_KEY_TITLE))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals("1000 rpm", session.metadata!!.getString(MediaMetadata.METADATA_KEY_TITLE))

        session.callback!!.onPlayFromMediaId("p:hybrid", null)
        idle()
        // The hybrid item publishes HybridSummaryBitmap's 384-pixel square as album art.
        assertEquals(384, session.metadata!!.getBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART).width)

        session.callback!!.onPlayFromMediaId("visual:youtube", null)
        idle()
        // A visual item with no host to show it ends in the error state.
        assertEquals(PlaybackState.STATE_ERROR, session.state!!.state)
        session.callback!!.onStop()
        assertEquals(PlaybackState.STATE_STOPPED, session.state!!.state)
    }

    @Test
    fun videoItemsPlayThroughThePlaybackServiceWithTheVideoTrackOff() {
        bindPlaybackService()
        session.callback!!.onPlayFromMediaId("video:demo", null)
        val token = SessionToken(app, ComponentName(app, AutomotivePlaybackService::class.java))
        val future = MediaController.Builder(app, token).buildAsync()
        // Waits up to 200 rounds for the controller to connect and for metadata to appear. Unlike
        // a failing wait, it just stops, and the asserts that follow report the problem.
        repeat(200) { if (!future.isDone || session.metadata == null) { idle(); Thread.sleep(10) } }
        val player = future.get()
        assertEquals("demo", player.currentMediaItem?.mediaId)
        // The player has the video track type disabled in its track selection parameters.
        assertTrue(C.TRACK_TYPE_VIDEO in player.trackSelectionParameters.disabledTrackTypes)
        assertEquals("video:demo", session.metadata!!.getString(MediaMetadata.METADATA_KEY_MEDIA_ID))
        // Releases the controller that the future built.
        MediaController.releaseFuture(future)
    }

    @Test
    fun catalogAndHostChangesNotifyTheBrowsedLists() {
        // Each list is subscribed once, which makes its count 1. After both change calls, each has
        // been reloaded exactly once more.
        children("hub:video")
        children("hub:youtube")
        service.catalogChanged()
        service.visualHostChanged()
        idle()
        assertEquals(2, loads["hub:video"])
        assertEquals(2, loads["hub:youtube"])
    }
}
