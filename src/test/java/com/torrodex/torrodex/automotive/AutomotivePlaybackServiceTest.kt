/*
 * Drives AutomotivePlaybackService through a real media3 MediaBrowser inside Robolectric. A test
 * that needs a browser creates the service and registers its binder for the component, so the
 * browser's bindService reaches it. Each browser future is then awaited by advancing the main
 * looper, where media3 delivers its results. The tests cover library roots and paging, errors for
 * unknown ids, how requested items are resolved into catalog items, and a codec selector that
 * skips goldfish decoders.
 */
package com.torrodex.torrodex.automotive

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.media.MediaFormat
import android.net.Uri
import android.os.Looper
import androidx.media3.common.MediaItem
import androidx.media3.common.MimeTypes
import androidx.media3.session.LibraryResult
import androidx.media3.session.MediaBrowser
import androidx.media3.session.MediaLibraryService
import androidx.media3.session.SessionToken
import com.google.common.util.concurrent.ListenableFuture
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowMediaCodecList

@RunWith(RobolectricTestRunner::class)
class AutomotivePlaybackServiceTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val component = ComponentName(app, AutomotivePlaybackService::class.java)
    /**
     * Built but not created. browser() creates it, so a test that never calls browser() leaves
     * instance null and the After step skips destroy.
     */
    private val service = Robolectric.buildService(AutomotivePlaybackService::class.java)

    /** Ends the session too, whose id must be unique in the process. */
    @After
    fun destroy() {
        if (AutomotivePlaybackService.instance != null) service.destroy()
    }

    /**
     * Polls up to 1000 times, advancing the looper 10 ms each time, which is about 10 s of fake
     * time. If the future is still pending after that, get() blocks.
     */
    private fun <T : Any> await(future: ListenableFuture<T>): T {
        repeat(1000) {
            if (future.isDone) return future.get()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        }
        return future.get()
    }

    /** Starts the service and connects a browser to it, as MediaBridge's controller does. */
    private fun browser(): MediaBrowser {
        // The binder returned for the library interface action is registered for the component, so
        // the browser built from the SessionToken is answered by this service.
        val binder = service.create().get().onBind(Intent(MediaLibraryService.SERVICE_INTERFACE).setComponent(component))
        shadowOf(app).setComponentNameAndServiceForBindService(component, binder)
        return await(MediaBrowser.Builder(app, SessionToken(app, component)).buildAsync())
    }

    /**
     * An error result carries no value, so the !! makes such a result throw here.
     */
    private fun ids(result: LibraryResult<out List<MediaItem>>) = result.value!!.map { it.mediaId }

    /**
     * An item with only an id, as a controller would send it, so the service must look up the
     * rest.
     */
    private fun byId(id: String) = MediaItem.Builder().setMediaId(id).build()

    @Test
    fun libraryGivesTheRootItemsAndPagedChildren() {
        // addHttps stores the item and returns it with the mediaId the catalog assigned.
        val added = MediaCatalog.addHttps(app, "Yayın", "https://example.org/a.mp4")
        val browser = browser()
        assertEquals(MediaCatalog.ROOT, await(browser.getLibraryRoot(null)).value!!.mediaId)
        assertEquals("Yayın", await(browser.getItem(added.mediaId)).value!!.mediaMetadata.title.toString())
        // With page size 1, page 0 holds the built-in demo item and page 1 holds the added one.
        // Page 1 at size 5 starts past both children, so it is empty.
        assertEquals(listOf("demo"), ids(await(browser.getChildren(MediaCatalog.ROOT, 0, 1, null))))
        assertEquals(listOf(added.mediaId), ids(await(browser.getChildren(MediaCatalog.ROOT, 1, 1, null))))
        assertEquals(emptyList<String>(), ids(await(browser.getChildren(MediaCatalog.ROOT, 1, 5, null))))
    }

    @Test
    fun anUnknownItemAndAnItemsChildrenAreBadValues() {
        val browser = browser()
        val bad = LibraryResult.RESULT_ERROR_BAD_VALUE
        // Both an unknown id and the children of a playable item answer RESULT_ERROR_BAD_VALUE,
        // not an empty result.
        assertEquals(bad, await(browser.getItem("missing")).resultCode)
        assertEquals(bad, await(browser.getChildren("demo", 0, 5, null)).resultCode)
    }

    @Test
    fun addedItemsBecomeCatalogItemsAndOneUnknownIdFailsTheWholeRequest() {
        val added = MediaCatalog.addHttps(app, "Yayın", "https://example.org/a.mp4")
        val browser = browser()
        // Reads the player of the service's single session directly, to see what the requests did.
        val player = AutomotivePlaybackService.instance!!.sessions.single().player
        browser.setMediaItems(listOf(byId("demo")))
        // This request holds an unknown id, so none of it is applied. The addMediaItems after it
        // still appends the added item.
        browser.setMediaItems(listOf(byId(added.mediaId), byId("missing")))
        browser.addMediaItems(listOf(byId(added.mediaId)))
        // The requests reach the player through the session asynchronously, so the looper is idled
        // until it holds two items or 1000 rounds pass.
        repeat(1000) { if (player.mediaItemCount < 2) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10)) }
        // The failed request left the player as the first request set it.
        assertEquals(listOf("demo", added.mediaId), (0 until player.mediaItemCount).map { player.getMediaItemAt(it).mediaId })
        // demo resolves to a packaged asset URI, not to anything the request carried.
        assertEquals(Uri.parse("asset:///automotive_demo.mp4"), player.getMediaItemAt(0).localConfiguration!!.uri)
    }

    /**
     * Registers a fake decoder for one MIME type, at 1920x1080 with a single color format, in
     * Robolectric's codec list.
     */
    private fun decoder(name: String, mimeType: String) = ShadowMediaCodecList.addCodec(
        MediaCodecInfoBuilder.newBuilder().setName(name).setCapabilities(
            MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                .setMediaFormat(MediaFormat.createVideoFormat(mimeType, 1920, 1080)).setColorFormats(intArrayOf(21)).build(),
        ).build(),
    )

    @Test
    fun codecSelectorLeavesOutGoldfishDecodersUnlessNoOtherIsLeft() {
        decoder("c2.goldfish.h264.decoder", MimeTypes.VIDEO_H264)
        decoder("c2.android.avc.decoder", MimeTypes.VIDEO_H264)
        decoder("c2.goldfish.vp9.decoder", MimeTypes.VIDEO_VP9)
        val selector = GoldfishFreeCodecSelector()
        // For H.264 a non-goldfish decoder exists, so the goldfish one is dropped. For VP9 only
        // the goldfish decoder is registered, so it is kept.
        assertEquals(listOf("c2.android.avc.decoder"), selector.getDecoderInfos(MimeTypes.VIDEO_H264, false, false).map { it.name })
        assertEquals(listOf("c2.goldfish.vp9.decoder"), selector.getDecoderInfos(MimeTypes.VIDEO_VP9, false, false).map { it.name })
    }
}
