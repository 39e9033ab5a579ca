/*
 * Runs a media library service for automotive playback. onCreate builds an ExoPlayer whose decoder
 * lookups skip "c2.goldfish." decoders, attaches listeners that send decoder, error, playback and
 * video-size events to DiagnosticTelemetry, and wraps the player in a library session whose browse
 * callbacks come from the inner Library class over MediaCatalog. The companion's instance points
 * at the live service from the end of onCreate until onDestroy, so outside code can call
 * catalogChanged. onDestroy ends the session first and then releases the player step by step.
 */
package com.torrodex.torrodex.automotive

import V3.C0_2
import app.core2.M_2
import app.core2.N_2
import app.core2.W_2
import app.core2.b0_2
import app.core2.d_2
import a4.B_2
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Point
import android.os.Build
import android.os.SystemClock
import android.text.TextUtils
import android.view.WindowManager
import androidx.media3.exoplayer.ExoPlayer
import com.torrodex.torrodex.CarParkedActivity
import com.torrodex.torrodex.SzkMediaService
import d1.G_2
import d1.L_2
import h1.A_2
import h1.C_2
import h1.r_2
import java.lang.ref.WeakReference
import java.util.Locale
import m2.I0
import m2.L0_2
import m2.m0_2
import m2.n0_2
import m2.o0_2
import m2.p0_2
import m2.q0_2
import q1.n_2
import q1.t_2

class AutomotivePlaybackService : q0_2() {
    companion object {
        /**
         * Set only at the end of onCreate. onDestroy clears it only while it still refers to the
         * service being destroyed, so an older service's teardown never clears a newer one.
         */
        var instance: AutomotivePlaybackService? = null
            private set

        @JvmStatic
        @Throws(t_2::class)
        fun e(mimeType: String, secure: Boolean, tunneling: Boolean): List<n_2> =
            decoderInfosWithoutGoldfish(mimeType, secure, tunneling)

        /**
         * Leaves out the "c2.goldfish." decoders, falling back to the full list
         * when nothing else remains.
         */
        @JvmStatic
        @Throws(t_2::class)
        private fun decoderInfosWithoutGoldfish(
            mimeType: String,
            secure: Boolean,
            tunneling: Boolean,
        ): List<n_2> {
            val base = q1.v_2.e(mimeType, secure, tunneling)
            val filtered = ArrayList<n_2>()
            for (info in base) {
                // Matches on the decoder name prefix. If the base list holds only a goldfish
                // decoder, filtered is empty and the full base list is returned, so filtering
                // alone never produces an empty result.
                if (!info.a_3.startsWith("c2.goldfish.")) filtered.add(info)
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
    private lateinit var library: p0_2
    private lateinit var player: ExoPlayer

    override fun onGetSession(controllerInfo: I0): p0_2 = library

    fun catalogChanged() {
        val session: L0_2 = library
        // The count is the full catalog size and is passed on with the session's internal object
        // below.
        val size = MediaCatalog.all(this).size
        b1.i_2.n(!TextUtils.isEmpty("szk.media.root"))
        b1.i_2.n(size >= 0)
        val sessionImpl = session.a
        sessionImpl.A(a0.u_2(size, 7, sessionImpl))
        // The safe call skips this when SzkMediaService has no active browser.
        SzkMediaService.activeBrowser?.catalogChanged()
    }

    override fun onCreate() {
        super.onCreate()
        val codecSelector = b_2(0)
        val renderersFactory = B1.c_2(this)
        renderersFactory.e = codecSelector
        renderersFactory.b = true
        val playerBuilder = h1.m_2(this, renderersFactory)
        // The flag is read and then set, so this sequence runs once on a fresh builder.
        b1.i_2.x(!playerBuilder.y)
        playerBuilder.y = true

        // Receiver of this block is the newly built player.
        player = C_2(playerBuilder).apply {
            s.f.a(object : i1.c_2 {
                override fun onVideoDecoderInitialized(
                    eventTime: i1.a_2,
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
            m.a(object : b0_2 {
                override fun onPlayerError(error: W_2) {
                    DiagnosticTelemetry.event(
                        "player_failed",
                        mapOf("errorCode" to error.a),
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

                override fun onVideoSizeChanged(videoSize: a1.z0_2) {
                    DiagnosticTelemetry.event(
                        "video_size",
                        mapOf(
                            "width" to videoSize.a,
                            "height" to videoSize.b,
                        ),
                    )
                }
            })
            N(d_2(3, 0, 1, 1, 0, false, true), true)
            F1()
            // j0 is the same flag that onDestroy sets, so this call only runs on a player that has
            // not been released.
            if (!j0) {
                y.k(true)
            }
            F1()
            val wakeLockManager = z
            // Each lock manager is switched on once. Its b flag keeps a repeat from calling it
            // again.
            if (!wakeLockManager.b) {
                wakeLockManager.b = true
                wakeLockManager.a(true, wakeLockManager.c)
            }
            val wifiLockManager = A
            if (!wifiLockManager.b) {
                wifiLockManager.b = true
                wifiLockManager.b(true, wifiLockManager.c)
            }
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
        val sessionBuilder = n0_2(this, player, Library())
        val sdk = Build.VERSION.SDK_INT
        if (sdk >= 31) {
            b1.i_2.n(contentIntent.isActivity)
        }
        sessionBuilder.e = contentIntent
        b1.i_2.x(!sessionBuilder.o)
        sessionBuilder.o = true
        val maxCommands = m2.z0_2.K.get() as Int
        val context = sessionBuilder.a
        // A base loader is built only when none was supplied, with b set to maxCommands * 2 - 1;
        // for example, 10 gives 19.
        if (sessionBuilder.h == null) {
            val loaderBuilder = A8.j(context)
            loaderBuilder.b = maxCommands * 2 - 1
            sessionBuilder.h = f1.j(loaderBuilder)
        }
        val baseLoader = sessionBuilder.h
        val cachingLoader = A8.j(maxCommands, 12, baseLoader)
        sessionBuilder.h = cachingLoader
        // Only API 29 gets this extra wrapping step. Its display limits are cached in n0_2.p, so
        // the display is measured once per process.
        if (sdk == 29) {
            val displaySizesRef = n0_2.p
            var displaySizes = displaySizesRef.get() as Z3.a_2?
            if (displaySizes == null) {
                val defaultDisplay = context.getSystemService(WindowManager::class.java).defaultDisplay
                val size = Point()
                defaultDisplay.getSize(size)
                val realSize = Point()
                defaultDisplay.getRealSize(realSize)
                val realHeight = realSize.y
                val realWidth = realSize.x
                // Estimates the display rotated by a quarter turn: the axes swap, and the system
                // decoration on each axis moves to the other. For example, size 1080x2400 with
                // real size 1080x2520 gives 2520x960, and the limits become max(180, 400) = 400
                // and max(420, 160) = 420.
                val rotatedWidth = realHeight - (realWidth - size.x)
                val rotatedHeight = realWidth - (realHeight - size.y)
                val rotated = Point(rotatedWidth, rotatedHeight)
                val limits = intArrayOf(
                    Math.max(size.x / 6, size.y / 6),
                    Math.max(rotated.x / 6, rotated.y / 6),
                )
                displaySizes = Z3.a_2(limits, 2)
                displaySizesRef.set(displaySizes)
            }
            sessionBuilder.h = f6.a_2(29, cachingLoader, displaySizes)
        }
        val wrappedLoader = sessionBuilder.h
        sessionBuilder.h = f6.a_2(wrappedLoader, 26)
        // Builder fields are passed by position, so this order must match p0_2's constructor.
        library = p0_2(
            sessionBuilder.a,
            sessionBuilder.c,
            sessionBuilder.b,
            sessionBuilder.e,
            sessionBuilder.j,
            sessionBuilder.k,
            sessionBuilder.l,
            sessionBuilder.d,
            sessionBuilder.f,
            sessionBuilder.g,
            sessionBuilder.h,
            sessionBuilder.i,
            sessionBuilder.m,
            sessionBuilder.n,
        )
        // Published last, so anyone reaching the service through instance finds library already
        // set.
        instance = this
    }

    override fun onDestroy() {
        if (instance === this) instance = null
        val session: L0_2 = library
        try {
            // The session id is removed from the shared map while holding L0_2.c, before the
            // session's own teardown.
            synchronized(L0_2.c) {
                L0_2.d.remove(session.a.i)
            }
            session.a.B()
        } catch (e: Exception) {
        }

        val exoPlayer = player as C_2
        val message = StringBuilder("Release ")
            .append(Integer.toHexString(System.identityHashCode(exoPlayer)))
            .append(" [AndroidXMedia3/1.11.1] [")
            .append(L_2.a)
            .append("] [")
        // The registered module list is read under the N_2 class lock and added to the release log
        // line, after the player's identity hash in hex.
        val registeredModules = synchronized(N_2::class.java) { N_2.b }
        d1.a_2.h("ExoPlayerImpl", message.append(registeredModules).append("]").toString())
        exoPlayer.F1()
        exoPlayer.y.k(false)
        exoPlayer.z.c(false)
        exoPlayer.A.c(false)
        val deviceIdSupport = exoPlayer.E
        // Only on API 34 and later. The context is held weakly, so unregistering is skipped once
        // it has been collected.
        if (deviceIdSupport != null && Build.VERSION.SDK_INT >= 34) {
            val context = (deviceIdSupport.b as WeakReference<*>).get() as Context?
            if (context != null) {
                context.unregisterDeviceIdChangeListener(deviceIdSupport.c as A_2)
            }
        }
        val releaseHolder = exoPlayer.D
        (releaseHolder.f as G_2).f()
        (releaseHolder.a as C_2).l(releaseHolder.b as d1.y_2)
        val internalPlayer = exoPlayer.l
        val released: Boolean
        // The release message (what 7) is sent only once and only while the playback thread is
        // alive. The code then waits on the condition with internalPlayer.y. A player that is
        // already released or has a dead thread counts as released.
        if (!internalPlayer.P0 && internalPlayer.i.thread.isAlive) {
            internalPlayer.P0 = true
            val condition = d1.h_2(internalPlayer.o)
            internalPlayer.g.c(7, condition).b()
            released = condition.c(internalPlayer.y)
        } else {
            released = true
        }
        // When the wait fails, event 10 with an r_2(0) payload goes to the listener set before its
        // d() call.
        if (!released) {
            exoPlayer.m.f(10, r_2(0))
        }
        exoPlayer.m.d()
        exoPlayer.j.f()
        exoPlayer.u.a(exoPlayer.s)
        val currentInfo = exoPlayer.q0
        // The playback info is rebuilt with state 1. Its position fields are then copied and
        // zeroed, so later reads see no stale progress.
        if (currentInfo.p) {
            exoPlayer.q0 = currentInfo.a()
        }
        val idleInfo = C_2.q1(exoPlayer.q0, 1)
        exoPlayer.q0 = idleInfo
        val resetInfo = idleInfo.c(idleInfo.b)
        exoPlayer.q0 = resetInfo
        resetInfo.q = resetInfo.s
        exoPlayer.q0.r = 0L
        val analyticsCollector = exoPlayer.s
        val analyticsHandler = analyticsCollector.h
        analyticsHandler.e(b1.b_2(analyticsCollector, 19))
        exoPlayer.v1()
        // The surface is nulled after release so it is never released twice.
        val surface = exoPlayer.U
        if (surface != null) {
            surface.release()
            exoPlayer.U = null
        }
        exoPlayer.f0 = c1.c_2.d
        // Marks the player released; the onCreate block checks this same flag.
        exoPlayer.j0 = true
        // For a non-empty timeline, the current period uid must still resolve to an index other
        // than -1. Locale.US keeps the message format independent of the device locale.
        if (!exoPlayer.q0.a.p()) {
            val info = exoPlayer.q0
            val periodFound = info.a.b(info.b.a) != -1
            b1.i_2.w(
                String.format(
                    Locale.US,
                    "periodUid %s not found in timeline %s with size %d",
                    exoPlayer.q0.b.a,
                    exoPlayer.q0.a.javaClass.name,
                    exoPlayer.q0.a.o(),
                ),
                periodFound,
            )
        }
        // The superclass is destroyed only after both session and player are torn down.
        super.onDestroy()
    }

    inner class Library : o0_2 {
        override fun onGetLibraryRoot(
            session: p0_2,
            browser: I0,
            params: m0_2?,
        ): B_2<m2.x_2<M_2>> {
            val root = MediaCatalog.root()
            m2.x_2.d(root)
            // The root item is returned with result code 0, the current elapsedRealtime timestamp
            // and the caller's params.
            return d9.b_2.L(m2.x_2(0, SystemClock.elapsedRealtime(), params, null, root, 2))
        }

        override fun onGetItem(
            session: p0_2,
            browser: I0,
            mediaId: String,
        ): B_2<m2.x_2<M_2>> {
            val item = MediaCatalog.find(this@AutomotivePlaybackService, mediaId)
            val result: m2.x_2<M_2>
            // An unknown id yields result code -3 instead of an exception.
            if (item == null) {
                result = m2.x_2.b(-3)
            } else {
                m2.x_2.d(item)
                result = m2.x_2(0, SystemClock.elapsedRealtime(), null, null, item, 2)
            }
            return d9.b_2.L(result)
        }

        override fun onGetChildren(
            session: p0_2,
            browser: I0,
            parentId: String,
            page: Int,
            pageSize: Int,
            params: m0_2?,
        ): B_2<m2.x_2<C0_2<M_2>>> {
            // Only the root id has children. A negative page or a pageSize of zero or less also
            // returns -3.
            if (parentId != "szk.media.root" || page < 0 || pageSize <= 0) {
                return d9.b_2.L(m2.x_2.b(-3))
            }
            val all = MediaCatalog.all(this@AutomotivePlaybackService)
            // Multiplying as Long avoids Int overflow. With 25 items and pageSize 10, page 2 gives
            // 20 to 25, and page 5 clamps both ends to 25, giving an empty page.
            val from = (page.toLong() * pageSize).coerceAtMost(all.size.toLong()).toInt()
            val to = (from.toLong() + pageSize).coerceAtMost(all.size.toLong()).toInt()
            return d9.b_2.L(m2.x_2.c(all.subList(from, to), params))
        }

        override fun onAddMediaItems(
            mediaSession: L0_2,
            controller: I0,
            mediaItems: List<M_2>,
        ): B_2<List<M_2>> {
            val resolved = mediaItems.map { item -> MediaCatalog.find(this@AutomotivePlaybackService, item.a) }
            // One unknown id, or the root id itself, fails the whole request. Otherwise the
            // catalog's items replace the controller's items in the same order.
            if (resolved.any { it == null || it.a == "szk.media.root" }) {
                return d9.b_2.K(IllegalArgumentException("Bilinmeyen medya kimliği"))
            }
            // Nulls were already rejected above, so filterNotNull only narrows the type.
            return d9.b_2.L(resolved.filterNotNull())
        }
    }
}
