/*
 * Runs a media library service for automotive playback. onCreate builds an ExoPlayer whose decoder
 * lookups skip "c2.goldfish." decoders, attaches listeners that send decoder, error, playback and
 * video-size events to DiagnosticTelemetry, and wraps the player in a library session whose browse
 * callbacks come from the inner Library class over MediaCatalog. The companion's instance points
 * at the live service from the end of onCreate until onDestroy, so outside code can call
 * catalogChanged. onDestroy ends the session first and then releases the player.
 */
package com.torrodex.torrodex.automotive

import android.app.PendingIntent
import android.content.Intent
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.VideoSize
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.analytics.AnalyticsListener
import androidx.media3.exoplayer.mediacodec.MediaCodecInfo
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil
import androidx.media3.session.LibraryResult
import androidx.media3.session.MediaLibraryService
import androidx.media3.session.MediaSession
import com.google.common.collect.ImmutableList
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture
import com.torrodex.torrodex.CarParkedActivity
import com.torrodex.torrodex.SzkMediaService

class AutomotivePlaybackService : MediaLibraryService() {
    companion object {
        /**
         * Set only at the end of onCreate. onDestroy clears it only while it still refers to the
         * service being destroyed, so an older service's teardown never clears a newer one.
         */
        var instance: AutomotivePlaybackService? = null
            private set

        @JvmStatic
        @Throws(MediaCodecUtil.DecoderQueryException::class)
        fun decoderInfos(mimeType: String, secure: Boolean, tunneling: Boolean): List<MediaCodecInfo> =
            decoderInfosWithoutGoldfish(mimeType, secure, tunneling)

        /**
         * Leaves out the "c2.goldfish." decoders, falling back to the full list
         * when nothing else remains.
         */
        @JvmStatic
        @Throws(MediaCodecUtil.DecoderQueryException::class)
        private fun decoderInfosWithoutGoldfish(
            mimeType: String,
            secure: Boolean,
            tunneling: Boolean,
        ): List<MediaCodecInfo> {
            val base = MediaCodecUtil.getDecoderInfos(mimeType, secure, tunneling)
            val filtered = ArrayList<MediaCodecInfo>()
            for (info in base) {
                // Matches on the decoder name prefix. If the base list holds only a goldfish
                // decoder, filtered is empty and the full base list is returned, so filtering
                // alone never produces an empty result.
                if (!info.name.startsWith("c2.goldfish.")) filtered.add(info)
            }
            if (filtered.isEmpty()) {
                return base
            }
            return filtered
        }
    }

    /**
     * Both lateinit fields are assigned in onCreate. Calling onGetSession, catalogChanged or
     * onDestroy before that throws UninitializedPropertyAccessException.
     */
    private lateinit var library: MediaLibrarySession
    private lateinit var player: ExoPlayer

    override fun onGetSession(controllerInfo: MediaSession.ControllerInfo): MediaLibrarySession = library

    fun catalogChanged() {
        // The count is the full catalog size.
        val size = MediaCatalog.all(this).size
        library.notifyChildrenChanged("szk.media.root", size, null)
        // The safe call skips this when SzkMediaService has no active browser.
        SzkMediaService.activeBrowser?.catalogChanged()
    }

    override fun onCreate() {
        super.onCreate()
        val renderersFactory = DefaultRenderersFactory(this).setMediaCodecSelector(GoldfishFreeCodecSelector()).setEnableDecoderFallback(true)

        // Receiver of this block is the newly built player.
        player = ExoPlayer.Builder(this, renderersFactory).build().apply {
            addAnalyticsListener(object : AnalyticsListener {
                override fun onVideoDecoderInitialized(
                    eventTime: AnalyticsListener.EventTime,
                    decoderName: String,
                    initializedTimestampMs: Long,
                    initializationDurationMs: Long,
                ) {
                    // Long names are cut to their first 64 characters, for example an 80-character
                    // name sends only its first 64.
                    DiagnosticTelemetry.event(
                        "video_decoder",
                        mapOf("state" to decoderName.take(64)),
                    )
                }
            })
            addListener(object : Player.Listener {
                override fun onPlayerError(error: PlaybackException) {
                    DiagnosticTelemetry.event(
                        "player_failed",
                        mapOf("errorCode" to error.errorCode),
                    )
                    // Each failure is reported twice: once as an event carrying only the error
                    // code, then as an error carrying the whole exception.
                    DiagnosticTelemetry.error("player_exception", error)
                }

                override fun onIsPlayingChanged(isPlaying: Boolean) {
                    DiagnosticTelemetry.event(
                        "player_playing",
                        mapOf("playing" to isPlaying),
                    )
                }

                override fun onRenderedFirstFrame() {
                    DiagnosticTelemetry.event(
                        "video_first_frame",
                        VideoOutputRegistry.evidence(),
                    )
                }

                override fun onVideoSizeChanged(videoSize: VideoSize) {
                    DiagnosticTelemetry.event(
                        "video_size",
                        mapOf(
                            "width" to videoSize.width,
                            "height" to videoSize.height,
                        ),
                    )
                }
            })
            setAudioAttributes(AudioAttributes.Builder().setUsage(C.USAGE_MEDIA).setContentType(C.AUDIO_CONTENT_TYPE_MOVIE).build(), true)
            setHandleAudioBecomingNoisy(true)
            setWakeMode(C.WAKE_MODE_NETWORK)
        }

        // FLAG_IMMUTABLE satisfies Android 12's rule that a PendingIntent declare its mutability.
        // FLAG_UPDATE_CURRENT replaces the extras of an existing matching intent with the "/media"
        // route.
        val contentIntent = PendingIntent.getActivity(
            this,
            0,
            Intent(this, CarParkedActivity::class.java).putExtra("route", "/media"),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
        library = MediaLibrarySession.Builder(this, player, Library()).setSessionActivity(contentIntent).build()
        // Published last, so anyone reaching the service through instance finds library already
        // set.
        instance = this
    }

    override fun onDestroy() {
        if (instance === this) instance = null
        try {
            library.release()
        } catch (e: Exception) {
        }
        player.release()
        // The superclass is destroyed only after both session and player are torn down.
        super.onDestroy()
    }

    inner class Library : MediaLibrarySession.Callback {
        override fun onGetLibraryRoot(
            session: MediaLibrarySession,
            browser: MediaSession.ControllerInfo,
            params: LibraryParams?,
        ): ListenableFuture<LibraryResult<MediaItem>> {
            val root = MediaCatalog.root()
            // The root item is returned with the caller's params.
            return Futures.immediateFuture(LibraryResult.ofItem(root, params))
        }

        override fun onGetItem(
            session: MediaLibrarySession,
            browser: MediaSession.ControllerInfo,
            mediaId: String,
        ): ListenableFuture<LibraryResult<MediaItem>> {
            val item = MediaCatalog.find(this@AutomotivePlaybackService, mediaId)
            val result: LibraryResult<MediaItem>
            // An unknown id yields result code -3 instead of an exception.
            if (item == null) {
                result = LibraryResult.ofError(LibraryResult.RESULT_ERROR_BAD_VALUE)
            } else {
                result = LibraryResult.ofItem(item, null)
            }
            return Futures.immediateFuture(result)
        }

        override fun onGetChildren(
            session: MediaLibrarySession,
            browser: MediaSession.ControllerInfo,
            parentId: String,
            page: Int,
            pageSize: Int,
            params: LibraryParams?,
        ): ListenableFuture<LibraryResult<ImmutableList<MediaItem>>> {
            // Only the root id has children. A negative page or a pageSize of zero or less also
            // returns -3.
            if (parentId != "szk.media.root" || page < 0 || pageSize <= 0) {
                return Futures.immediateFuture(LibraryResult.ofError(LibraryResult.RESULT_ERROR_BAD_VALUE))
            }
            val all = MediaCatalog.all(this@AutomotivePlaybackService)
            // Multiplying as Long avoids Int overflow. With 25 items and pageSize 10, page 2 gives
            // 20 to 25, and page 5 clamps both ends to 25, giving an empty page.
            val from = (page.toLong() * pageSize).coerceAtMost(all.size.toLong()).toInt()
            val to = (from.toLong() + pageSize).coerceAtMost(all.size.toLong()).toInt()
            return Futures.immediateFuture(LibraryResult.ofItemList(all.subList(from, to), params))
        }

        override fun onAddMediaItems(
            mediaSession: MediaSession,
            controller: MediaSession.ControllerInfo,
            mediaItems: List<MediaItem>,
        ): ListenableFuture<List<MediaItem>> {
            val resolved = mediaItems.map { item -> MediaCatalog.find(this@AutomotivePlaybackService, item.mediaId) }
            // One unknown id, or the root id itself, fails the whole request. Otherwise the
            // catalog's items replace the controller's items in the same order.
            if (resolved.any { it == null || it.mediaId == "szk.media.root" }) {
                return Futures.immediateFailedFuture(IllegalArgumentException("Bilinmeyen medya kimliği"))
            }
            // Nulls were already rejected above, so filterNotNull only narrows the type.
            return Futures.immediateFuture(resolved.filterNotNull())
        }
    }
}
