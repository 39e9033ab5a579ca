/*
 * Publishes live OBD readings, fault codes and video entries as a browsable media tree for a car
 * host, and mirrors the selected entry into a MediaSessionCompat. Browsing runs from onGetRoot
 * through onLoadChildren, children and unpagedChildren, which build items from ObdCarData and
 * MediaCatalog and page them with BrowsePages. A selection goes through sessionCallback: video ids
 * play on a media3 MediaController that withPlayer obtains lazily, visual ids go to
 * requestVisualSection, and all other ids are rendered by refreshNowShowing through resolve. The
 * nowShowing id is the state every refresh path reads, and OBD updates reach it through
 * dataListener after a one-second delay.
 */
package com.torrodex.torrodex

import androidx.media3.common.C
import androidx.media3.common.Player
import androidx.media3.session.MediaController
import androidx.media3.session.SessionToken
import com.google.common.util.concurrent.ListenableFuture
import com.torrodex.torrodex.automotive.AndroidAutoHostTrust
import com.torrodex.torrodex.automotive.AutomotiveDiagnostics
import com.torrodex.torrodex.automotive.AutomotivePlaybackService
import com.torrodex.torrodex.automotive.BrowsePages
import com.torrodex.torrodex.automotive.DiagnosticTelemetry
import com.torrodex.torrodex.automotive.MediaCatalog
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v4.media.MediaBrowserCompat.MediaItem
import android.support.v4.media.MediaDescriptionCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.util.Log
import androidx.media.MediaBrowserServiceCompat
import java.security.MessageDigest
import kotlin.text.Charsets

/**
 * Telefondaki canlı OBD akışını (ObdCarData) [MediaBrowserServiceCompat] arayüzü üzerinden
 * araç ekranına açar. Veri güncellendikçe seçili öğenin MediaMetadata/PlaybackState bilgisi
 * aynı anlık değerlerle yenilenir.
 */
open class SzkMediaService : MediaBrowserServiceCompat() {

    /**
     * Entries shown under the live parent; each label is both the key into ObdCarData.values and
     * the suffix of the item id "m:<label>", so resolve can look the value up again from the id
     * alone.
     */
    private val metrics = listOf(
        Metric("Devir", R.drawable.ic_aa_gauge, YELLOW),
        Metric("Hız", R.drawable.ic_aa_car, BLUE),
        Metric("Soğutma", R.drawable.ic_aa_temp, RED),
        Metric("Motor Yükü", R.drawable.ic_aa_load, GREEN),
        Metric("Gaz Kelebeği", R.drawable.ic_aa_throttle, GREEN),
        Metric("Güç", R.drawable.ic_aa_bolt, YELLOW),
        Metric("Yakıt", R.drawable.ic_aa_load, GREEN),
        Metric("Akü", R.drawable.ic_aa_bolt, YELLOW),
        Metric("Hibrit SoC", R.drawable.ic_aa_load, GREEN),
        Metric("Gerçek Tork", R.drawable.ic_aa_bolt, YELLOW),
        Metric("Tork Yükü", R.drawable.ic_aa_load, GREEN),
        Metric("Referans Tork", R.drawable.ic_aa_bolt, YELLOW),
    )
    /**
     * Assigned in onCreate before any callback can run, and released in onDestroy.
     */
    private lateinit var session: MediaSessionCompat
    /**
     * Main-looper handler that runs the delayed OBD refresh and visualHostChanged; onDestroy
     * clears all of its pending work.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Rendered icons keyed by resource id and tint, so building a list repeatedly does not redraw
     * the same bitmap.
     */
    private val iconCache = HashMap<Long, Bitmap>()
    /**
     * Republishes session state on every player event, but only while a video item is selected, so
     * player events do not overwrite OBD metadata.
     */
    private val playerListener = object : Player.Listener {
        override fun onEvents(player: Player, events: Player.Events) {
            if (nowShowing?.startsWith("video:") == true) refreshVideoState()
        }
    }

    /**
     * Connected controller for AutomotivePlaybackService, set only by withPlayerCallback once the
     * future succeeds; null means not yet connected.
     */
    private var mediaController: MediaController? = null
    /**
     * Pending or finished connection future, shared so repeated withPlayer calls do not start a
     * second connection.
     */
    private var mediaFuture: ListenableFuture<MediaController>? = null
    /**
     * Media id of the selected item; its prefix ("video:", "visual:" or an OBD prefix) decides
     * which refresh path handles it, and null means nothing is selected.
     */
    private var nowShowing: String? = null
    /**
     * Last metadata key published by refreshNowShowing, used to skip identical updates; it is set
     * to null whenever the selection changes so the next refresh always publishes.
     */
    private var lastObdMetadata: List<Any?>? = null
    /**
     * Set in onDestroy so posted handler work and late controller callbacks do nothing after the
     * session is released.
     */
    private var closed = false
    /**
     * Turns OBD value and fault-code updates into at most one refresh per second for the selected
     * OBD item. Video and visual items are skipped because their state does not come from OBD
     * data.
     */
    private val dataListener = object : ObdCarData.Listener {
        override fun onValues() {
            safely {
                val current = nowShowing
                if (current == null || current.startsWith("video:") ||
                    current.startsWith("visual:") || refreshPending
                ) return@safely
                // Marks the one refresh that is allowed to be pending; for example, ten updates
                // within a second schedule a single refresh that reads the newest values.
                refreshPending = true
                // Clears the flag before refreshing, so an update that arrives after the refresh
                // schedules a new one.
                handler.postDelayed({
                    refreshPending = false
                    if (!closed) refreshNowShowing()
                }, 1_000)
            }
        }

        // Fault-code changes take the same delayed path, because resolve also reads
        // ObdCarData.dtcs.
        override fun onDtcs() = onValues()
    }
    /**
     * Handles play, pause, stop and seek commands from the host, switching the session between the
     * video, visual and OBD display paths.
     */
    private val sessionCallback = object : MediaSessionCompat.Callback() {
        // A null id is ignored. A video id that MediaCatalog does not report as playable also
        // returns early, leaving the current selection in place.
        override fun onPlayFromMediaId(mediaId: String?, extras: Bundle?) {
            if (mediaId == null) return
            if (mediaId.startsWith("video:")) {
                val id = mediaId.substringAfter("video:")
                val track = MediaCatalog.find(this@SzkMediaService, id)
                if (track?.mediaMetadata?.isPlayable != true) return
                nowShowing = mediaId
                // The return value tells whether a visual session for video is active; when it is
                // not, the video track is disabled below, so the item plays sound only.
                val videoSectionActive = requestVisualSection("video")
                DiagnosticTelemetry.event("media_video_selected", mapOf("carHost" to videoSectionActive))
                // Runs once a controller is connected; if the selection changes before the
                // connection completes, withPlayerCallback skips this action.
                withPlayer { player ->
                    player.setTrackSelectionParameters(
                        player.trackSelectionParameters
                            .buildUpon()
                            .setTrackTypeDisabled(C.TRACK_TYPE_VIDEO, !videoSectionActive)
                            .build(),
                    )
                    // The media id given to the player is the catalog id without the "video:"
                    // prefix.
                    player.setMediaItem(androidx.media3.common.MediaItem.Builder().setMediaId(id).build())
                    player.prepare()
                    player.play()
                }
                return
            }
            // Leaving video pauses the player. Clearing lastObdMetadata makes the next OBD refresh
            // publish even if the new item matches the previous key.
            mediaController?.pause()
            nowShowing = mediaId
            lastObdMetadata = null
            // Visual ids never reach refreshNowShowing. They publish a fixed title for youtube, tv
            // or any other section, and a paused state when the section opened.
            if (mediaId.startsWith("visual:")) {
                val section = mediaId.substringAfter("visual:")
                val opened = requestVisualSection(section)
                if (opened) {
                    session.setMetadata(
                        MediaMetadataCompat.Builder()
                            .putString(
                                MediaMetadataCompat.METADATA_KEY_TITLE,
                                when (section) {
                                    "youtube" -> "YouTube"
                                    "tv" -> "TV"
                                    else -> "Yansıtma"
                                },
                            )
                            .putString(
                                MediaMetadataCompat.METADATA_KEY_ARTIST,
                                "Görüntü ekranına geçiliyor",
                            )
                            .build(),
                    )
                    session.setPlaybackState(
                        PlaybackStateCompat.Builder()
                            .setActions(ACTIONS)
                            .setState(PlaybackStateCompat.STATE_PAUSED, 0, 0f)
                            .build(),
                    )
                    return
                }
                // When the section did not open, the same title is published with an error state
                // and message, and the failure is recorded through AutomotiveDiagnostics.
                session.setMetadata(
                    MediaMetadataCompat.Builder()
                        .putString(
                            MediaMetadataCompat.METADATA_KEY_TITLE,
                            when (section) {
                                "youtube" -> "YouTube"
                                "tv" -> "TV"
                                else -> "Yansıtma"
                            },
                        )
                        .putString(
                            MediaMetadataCompat.METADATA_KEY_ARTIST,
                            "Araç bağlantısı var; yalnızca ses/OBD oturumu açık",
                        )
                        .build(),
                )
                session.setPlaybackState(
                    PlaybackStateCompat.Builder()
                        .setActions(ACTIONS)
                        .setState(
                            PlaybackStateCompat.STATE_ERROR,
                            0,
                            0f,
                        )
                        .setErrorMessage(
                            "Araç bağlantısı var. Android Auto, TorroDex görüntü oturumunu açmadı; bu ses/OBD menüsünden görüntü aktarılamıyor.",
                        )
                        .build(),
                )
                AutomotiveDiagnostics.record(
                    this@SzkMediaService,
                    "media_visual_unavailable",
                    "$section: medya bağlantısı var, özel görüntü oturumu yok",
                )
                return
            }
            // Every other id is an OBD, status or fault-code item rendered from current data.
            refreshNowShowing()
        }

        // For video, play goes to the player; otherwise it only republishes the OBD state, which
        // stays paused.
        override fun onPlay() {
            if (nowShowing?.startsWith("video:") == true) withPlayer { playController(it) }
            else refreshNowShowing()
        }

        // Pausing also republishes: for a video item this reports the player's state, for an OBD
        // item the fixed paused state.
        override fun onPause() {
            mediaController?.pause()
            refreshNowShowing()
        }

        // Stop clears the selection, so later OBD updates and player events no longer publish
        // metadata until a new item is chosen.
        override fun onStop() {
            mediaController?.stop()
            nowShowing = null
            lastObdMetadata = null
            session.setPlaybackState(
                PlaybackStateCompat.Builder().setActions(ACTIONS).setState(PlaybackStateCompat.STATE_STOPPED, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 0f).build(),
            )
        }

        // Seeking applies only to video, and negative positions are raised to 0.
        override fun onSeekTo(pos: Long) {
            if (nowShowing?.startsWith("video:") == true) withPlayer { it.seekTo(pos.coerceAtLeast(0)) }
        }
    }

    /**
     * The session is created, given its callback and activated before sessionToken is set, so a
     * browser that connects finds a usable session. The OBD listener is added last.
     */
    override fun onCreate() {
        super.onCreate()
        session = MediaSessionCompat(this, TAG)
        session.setCallback(sessionCallback)
        // Başlangıçta boş ama geçerli bir oynatma durumu yazılır; öğe seçilince
        // refreshNowShowing() durumu günceller.
        session.setPlaybackState(
            PlaybackStateCompat.Builder()
                .setActions(ACTIONS)
                .setState(PlaybackStateCompat.STATE_NONE, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 0f)
                .build(),
        )
        session.isActive = true
        sessionToken = session.sessionToken
        // Records the live instance for the companion property; onDestroy clears it only if it
        // still points to this instance.
        activeBrowser = this
        // Oturum etkinliği olarak CarParkedActivity açılır.
        session.setSessionActivity(
            PendingIntent.getActivity(
                this,
                0,
                Intent(this, CarParkedActivity::class.java),
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
            ),
        )
        ObdCarData.addListener(dataListener)
    }

    /**
     * closed is set and handler callbacks are removed before the session is released, so a refresh
     * that is already posted cannot write to a released session.
     */
    override fun onDestroy() {
        if (activeBrowser === this) activeBrowser = null
        closed = true
        handler.removeCallbacksAndMessages(null)
        mediaController?.removeListener(playerListener)
        // Releases the controller future through media3, whether it finished or is still pending.
        mediaFuture?.let(MediaController::releaseFuture)
        mediaController = null
        mediaFuture = null
        ObdCarData.removeListener(dataListener)
        session.release()
        super.onDestroy()
    }

    // Yalnızca aynı uygulama ya da paketi UID ile doğrulanan güvenilir Android Auto veya
    // GMS ile aynı imzalı istemciler kök alır; diğerleri medya kataloğunu okuyamaz.
    override fun onGetRoot(clientPackageName: String, clientUid: Int, rootHints: Bundle?): BrowserRoot? {
        // Returning null rejects the client. A client with this app's uid is always accepted; any
        // other client needs its package to belong to clientUid and to pass one of the two host
        // checks below.
        val pm = packageManager
        val sameApp = clientUid == android.os.Process.myUid()
        val samePackage = pm.getPackagesForUid(clientUid)?.contains(clientPackageName) == true
        val trustedAndroidAuto = clientPackageName == "com.google.android.projection.gearhead" &&
            AndroidAutoHostTrust.isTrusted(this)
        // Holds true only if the GMS package is a system app and shares the client's signature; if
        // the lookup throws (for example, when the package is missing), the result is false.
        val hostCoreSigned = runCatching {
            val info = pm.getApplicationInfo("com.google.android.gms", 0)
            (info.flags and ApplicationInfo.FLAG_SYSTEM) != 0 &&
                pm.checkSignatures(clientPackageName, "com.google.android.gms") == PackageManager.SIGNATURE_MATCH
        }.getOrDefault(false)
        // Example: a client that passes the gearhead check but whose package is not listed for its
        // uid is rejected, because samePackage is false.
        if (!sameApp && (!samePackage || (!trustedAndroidAuto && !hostCoreSigned))) return null
        if (!sameApp) {
            AutomotiveDiagnostics.record(this, "media_host_connected", "Güvenilir medya istemcisi bağlandı: $clientPackageName")
        }
        Log.i(TAG, "onGetRoot arayan=$clientPackageName uid=$clientUid")
        return BrowserRoot(ROOT_ID, null)
    }

    /**
     * Any exception while building the children becomes an empty list, so sendResult is called on
     * every path.
     */
    override fun onLoadChildren(parentId: String, result: Result<MutableList<MediaItem>>) {
        val children = try {
            children(parentId)
        } catch (t: Exception) {
            Log.e(TAG, "onLoadChildren başarısız parent=$parentId", t)
            mutableListOf()
        }
        Log.i(TAG, "onLoadChildren parent=$parentId öğe=${children.size}")
        result.sendResult(children)
    }

    /**
     * A parent id that BrowsePages.parse cannot read gives an empty list. The root and empty lists
     * are returned unpaged; every other list is cut to the window BrowsePages computes.
     */
    private fun children(parentId: String): MutableList<MediaItem> {
        val request = BrowsePages.parse(parentId) ?: return mutableListOf()
        val base = unpagedChildren(request.parent)
        if (request.parent == ROOT_ID || base.isEmpty()) return base
        // Parents in SNAPSHOT_PARENTS are passed to window as true, and all others (the video,
        // youtube and mirror hubs) as false.
        val window = BrowsePages.window(request, base.size, request.parent in SNAPSHOT_PARENTS)
        // window.from is inclusive and window.until exclusive, as subList requires.
        val out = base.subList(window.from, window.until).toMutableList()
        window.nextId?.let { nextId ->
            val label = if (window.pages == 1) {
                "Yenile"
            } else {
                // The page label is one-based. Example: pages = 3 and nextPage = 1 give "Sonraki
                // sayfa (2/3)"; nextPage = 0 means the next page wraps to the start.
                val current = window.nextPage + 1
                if (window.nextPage == 0) "Başa dön / Yenile"
                else "Sonraki sayfa ($current/${window.pages})"
            }
            // The extra entry is browsable, so tapping it loads nextId, which reloads the data.
            // Its subtitle shows the visible range; for example, from = 0, until = 10 and 12 items
            // give "1–10/12".
            out += browsable(
                nextId,
                label,
                icon(R.drawable.ic_aa_info, BLUE),
                "${window.from + 1}–${window.until}/${base.size} · dokununca güncellenir",
            )
        }
        return out
    }

    /**
     * Builds the full, unpaged child list for a parent from values, connection state and fault
     * codes, each read once, so a single list reflects one snapshot. Unknown parents give an empty
     * list.
     */
    private fun unpagedChildren(parentId: String): MutableList<MediaItem> {
        val values = ObdCarData.values
        val connected = ObdCarData.connected
        val dtcs = ObdCarData.dtcs
        return when (parentId) {
            ROOT_ID -> mutableListOf(
                browsable("hub:obd", "OBD", icon(R.drawable.ic_aa_gauge, Color.WHITE)),
                browsable("hub:video", "Video", icon(R.drawable.ic_aa_info, Color.WHITE)),
                browsable("hub:youtube", "YouTube", icon(R.drawable.ic_aa_info, Color.WHITE)),
                browsable("hub:mirror", "Yansıtma", icon(R.drawable.ic_aa_car, Color.WHITE)),
            )
            "hub:obd" -> mutableListOf(
                browsable("power", "Güç & Hibrit", icon(R.drawable.ic_aa_bolt, YELLOW)),
                browsable("live", "Canlı Veri", icon(R.drawable.ic_aa_gauge, Color.WHITE), "Seçilen değer canlı · listeler sayfalı"),
                browsable("dtc", "Arıza Kodları", icon(R.drawable.ic_aa_warning, Color.WHITE)),
                browsable("status", "Araç Durumu", icon(R.drawable.ic_aa_info, Color.WHITE)),
            )
            "hub:video" -> {
                // Each catalog track becomes a playable "video:" item, and a "visual:tv" entry is
                // appended at the end.
                val webCapable = MediaCatalog.all(this).map { track ->
                    playable(
                        "video:${track.mediaId}",
                        track.mediaMetadata.title?.toString() ?: "Video",
                        "Bu menüde yalnızca ses · video görüntüsü ayrı oturumda",
                        icon(R.drawable.ic_aa_info, BLUE),
                    )
                }.toMutableList()
                webCapable += playable("visual:tv", "TV ekranını aç", "Kanallarınızı telefondan ekleyin", icon(R.drawable.ic_aa_info, BLUE))
                webCapable
            }
            "hub:youtube" -> mutableListOf(playable("visual:youtube", if (visualHostAvailable()) "YouTube ekranını aç" else "YouTube: görüntü bağlantısı açılmadı", if (visualHostAvailable()) "Görüntü oturumu hazır" else "Bu araç oturumunda ses/OBD menüsü açık", icon(R.drawable.ic_aa_info, RED)))
            "hub:mirror" -> mutableListOf(playable("visual:mirror", if (visualHostAvailable()) "Yansıtma ekranını aç" else "Yansıtma: görüntü bağlantısı açılmadı", if (visualHostAvailable()) "Telefonda ekran paylaşımı izni verin" else "Bu araç oturumunda ses/OBD menüsü açık", icon(R.drawable.ic_aa_car, BLUE)))
            "live" -> metrics.map { playable("m:${it.label}", it.label, values[it.label] ?: "—", icon(it.iconRes, it.color)) }.toMutableList()
            "power" -> (mutableListOf(playable("p:hybrid", "Güç & Hibrit özeti", "Dört değerlik canlı özet", icon(R.drawable.ic_aa_bolt, YELLOW))) + listOf("Güç", "Gerçek Tork", "Tork Yükü", "Hibrit SoC").map { playable("m:$it", it, values[it] ?: "—", icon(R.drawable.ic_aa_bolt, YELLOW)) }).toMutableList()
            "status" -> mutableListOf(
                playable("s:conn", "Bağlantı", if (connected) "OBD adaptörüne bağlı" else "Bağlı değil", icon(R.drawable.ic_aa_car, if (connected) GREEN else Color.GRAY)),
                playable("s:metrics", "Canlı Ölçüm", if (values.isNotEmpty()) "${values.size} metrik akıyor" else "Veri yok", icon(R.drawable.ic_aa_gauge, BLUE)),
                playable("s:dtc", "Arıza Kodu", if (dtcs.isNotEmpty()) "${dtcs.size} kod kayıtlı" else "Kayıt yok", icon(R.drawable.ic_aa_warning, if (dtcs.isNotEmpty()) RED else GREEN)),
            )
            "dtc" -> if (dtcs.isEmpty()) mutableListOf(
                playable("d:none", "Arıza kodu yok", "Telefonda “Kodları Oku” ile tarayın", icon(R.drawable.ic_aa_info, GREEN)),
            ) else dtcs.take(MAX_DTC).map {
                // A code text of the form "P0300 — text" gives the title "P0300" and the subtitle
                // "text"; text without the separator keeps the whole string as the title and an
                // empty subtitle. At most MAX_DTC codes are listed.
                val parts = it.split(" — ", limit = 2)
                playable(dtcId(it), parts[0], parts.getOrElse(1) { "" }, icon(R.drawable.ic_aa_warning, RED))
            }.toMutableList()
            else -> mutableListOf()
        }
    }

    /**
     * Playable items trigger onPlayFromMediaId when tapped; browsable items open as further
     * parents through onLoadChildren.
     */
    private fun playable(id: String, title: String, subtitle: String, icon: Bitmap): MediaItem = MediaItem(describe(id, title, subtitle, icon), MediaItem.FLAG_PLAYABLE)
    private fun browsable(id: String, title: String, icon: Bitmap, subtitle: String? = null): MediaItem = MediaItem(describe(id, title, subtitle, icon), MediaItem.FLAG_BROWSABLE)

    private fun describe(id: String, title: String, subtitle: String?, icon: Bitmap): MediaDescriptionCompat =
        MediaDescriptionCompat.Builder().setMediaId(id).setTitle(title).setSubtitle(subtitle).setIconBitmap(icon).build()

    /**
     * The same code text always gives the same id, "dcode:" followed by 64 hex digits, so resolve
     * can find the code again by hashing each current entry.
     */
    private fun dtcId(raw: String): String {
        // Kod metninin SHA-256 özetinden kararlı bir medya kimliği üretilir.
        val hash = MessageDigest.getInstance("SHA-256")
            .digest(raw.toByteArray(Charsets.UTF_8))
            .joinToString("") { hexByte(it) }
        return "dcode:$hash"
    }

    // Gecikmeli bir yenileme zaten planlandıysa yenisi eklenmez.
    private var refreshPending = false

    /**
     * Publishes metadata and a paused state for the selected OBD item. It hands video to
     * refreshVideoState, ignores visual items and does nothing for ids that resolve does not know.
     */
    private fun refreshNowShowing() {
        val id = nowShowing ?: return
        if (id.startsWith("video:")) {
            refreshVideoState()
            return
        }
        if (id.startsWith("visual:")) return
        val info = resolve(id) ?: return
        val (title, artist, album) = info
        // The hybrid summary's album art is drawn from values that are not part of its title or
        // subtitle, so the connection flag and four values are added to the key to let value
        // changes through the dedupe check.
        val hybridNumbers = if (id == "p:hybrid") {
            listOf(ObdCarData.connected, listOf("Güç", "Hibrit SoC", "Gerçek Tork", "Tork Yükü").map(ObdCarData.values::get))
        } else {
            null
        }
        val metadataKey = listOf(id, title, artist, album, hybridNumbers)
        // List equality compares element by element, so an unchanged key skips both setMetadata
        // and setPlaybackState.
        if (metadataKey == lastObdMetadata) return
        lastObdMetadata = metadataKey
        session.setMetadata(
            MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, id)
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, title)
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, artist)
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, album)
                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, title)
                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, artist)
                .apply {
                    if (id == "p:hybrid") {
                        putBitmap(
                            MediaMetadataCompat.METADATA_KEY_ALBUM_ART,
                            HybridSummaryBitmap.draw(ObdCarData.snapshot()),
                        )
                    }
                }
                .build(),
        )
        session.setPlaybackState(
            PlaybackStateCompat.Builder()
                .setActions(ACTIONS)
                .setState(PlaybackStateCompat.STATE_PAUSED, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 0f)
                .build(),
        )
    }

    /**
     * Copies the controller's title, duration, position and state into the compat session. It
     * returns early until a controller exists or when the selection is not a video.
     */
    private fun refreshVideoState() {
        val controller = mediaController ?: return
        val id = nowShowing?.takeIf { it.startsWith("video:") } ?: return
        val metadata = controller.mediaMetadata
        session.setMetadata(
            MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, id)
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, metadata.title?.toString() ?: "Video")
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, "TorroDex")
                .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, icon(R.drawable.ic_aa_info, BLUE))
                .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, controller.duration.coerceAtLeast(0))
                .build(),
        )
        // An error wins over buffering, and buffering wins over playing; the playback speed is 1
        // only while playing.
        val state = if (controller.playerError != null) PlaybackStateCompat.STATE_ERROR
            else if (controller.playbackState == Player.STATE_BUFFERING) PlaybackStateCompat.STATE_BUFFERING
            else if (controller.isPlaying) PlaybackStateCompat.STATE_PLAYING else PlaybackStateCompat.STATE_PAUSED
        val builder = PlaybackStateCompat.Builder()
            .setActions(ACTIONS or PlaybackStateCompat.ACTION_SEEK_TO)
            .setState(state, controller.currentPosition.coerceAtLeast(0), if (controller.isPlaying) 1f else 0f)
        controller.playerError?.let { builder.setErrorMessage(it.message) }
        session.setPlaybackState(builder.build())
    }

    /**
     * Runs the action at once if a controller exists. Otherwise it reuses or starts the connection
     * and runs the action later, on the main executor, only if nowShowing still equals the id
     * captured here.
     */
    private fun withPlayer(action: (MediaController) -> Unit) {
        mediaController?.let { action(it); return }
        val future = mediaFuture ?: kotlin.run {
            val token = SessionToken(this, ComponentName(this, AutomotivePlaybackService::class.java))
            MediaController.Builder(this, token).buildAsync().also { mediaFuture = it }
        }
        val id = nowShowing
        future.addListener({ withPlayerCallback(this, future, id, action) }, mainExecutor)
    }

    // Kimlikler unpagedChildren() içindekilerle aynı kalmalı.
    private fun resolve(id: String): Triple<String, String, String>? = when {
        id == "p:hybrid" -> Triple("Güç & Hibrit", if (ObdCarData.connected) "Canlı OBD özeti" else "OBD bağlı değil", "OBD")
        id.startsWith("m:") -> id.substring(2).let { key -> Triple(ObdCarData.values[key] ?: "—", key, "Canlı Veri") }
        // "d:none" must be tested before the general "d:" prefix, or it would always show the
        // changed-list text.
        id == "d:none" -> if (ObdCarData.dtcs.isEmpty()) Triple("Arıza kodu yok", "Telefonda “Kodları Oku” ile tarayın", "Arıza Kodları") else Triple("Arıza kodları değişti", "Listeyi yenileyin", "Arıza Kodları")
        // Rehashes each current code to find the selected one; if the code has left the list, a
        // fixed changed-list text is shown instead.
        id.startsWith("dcode:") -> ObdCarData.dtcs.firstOrNull { dtcId(it) == id }?.let {
            val parts = it.split(" — ", limit = 2); Triple(parts[0], parts.getOrElse(1) { "" }, "Arıza Kodları")
        } ?: Triple("Kod listesi değişti", "Bu kayıt artık yok; listeyi yenileyin", "Arıza Kodları")
        id.startsWith("d:") -> Triple("Kod listesi değişti", "Listeyi yenileyin", "Arıza Kodları")
        id == "s:conn" -> Triple("Bağlantı", if (ObdCarData.connected) "OBD adaptörüne bağlı" else "Bağlı değil", "Araç Durumu")
        id == "s:metrics" -> Triple("Canlı Ölçüm", if (ObdCarData.values.isNotEmpty()) "${ObdCarData.values.size} metrik akıyor" else "Veri yok", "Araç Durumu")
        id == "s:dtc" -> Triple("Arıza Kodu", if (ObdCarData.dtcs.isNotEmpty()) "${ObdCarData.dtcs.size} kod kayıtlı" else "Kayıt yok", "Araç Durumu")
        else -> null
    }

    /**
     * Catches exceptions from the data callback and logs them, so they are not thrown back to the
     * caller of onValues.
     */
    private inline fun safely(block: () -> Unit) {
        try {
            block()
        } catch (e: Exception) {
            Log.e(TAG, "veri güncellemesi başarısız", e)
        }
    }

    /**
     * Renders a vector drawable tinted with one color into a 128-pixel square bitmap, cached per
     * resource and tint.
     */
    private fun icon(resId: Int, tintColor: Int): Bitmap {
        // The resource id fills the high 32 bits and the tint the low 32. The mask is needed
        // because a negative color such as Color.WHITE (-1) would otherwise sign-extend and
        // overwrite the resource bits.
        val key = (resId.toLong() shl 32) or (tintColor.toLong() and 0xffffffffL)
        iconCache[key]?.let { return it }
        // mutate() makes the tint apply to this drawable only, not to other users of the same
        // resource.
        val drawable = getDrawable(resId)!!.mutate().apply { setTint(tintColor) }
        val bitmap = Bitmap.createBitmap(ICON_PX, ICON_PX, Bitmap.Config.ARGB_8888)
        drawable.setBounds(0, 0, ICON_PX, ICON_PX)
        drawable.draw(Canvas(bitmap))
        return bitmap.also { iconCache[key] = it }
    }

    /**
     * One entry of the live list: the label used as data key and title, its icon and its tint.
     */
    data class Metric(val label: String, val iconRes: Int, val color: Int)

    // Varsayılan: görüntü oturumu yok.
    open fun visualHostAvailable(): Boolean = false
    /**
     * Returns whether the given visual section opened; this base class always returns false, so
     * visual items take the error path unless a subclass overrides it.
     */
    open fun requestVisualSection(section: String): Boolean = false
    fun hasVisualHost(): Boolean = visualHostAvailable()
    /**
     * Posted to the main thread. It reloads the youtube and mirror hubs, whose titles depend on
     * visualHostAvailable, unless the service is already closed.
     */
    fun visualHostChanged() {
        handler.post {
            if (!closed) {
                notifyChildrenChanged("hub:youtube")
                notifyChildrenChanged("hub:mirror")
            }
        }
    }
    /**
     * Reloads the video hub so its list matches the current MediaCatalog; unlike
     * visualHostChanged, it runs on the caller's thread.
     */
    fun catalogChanged() = notifyChildrenChanged("hub:video")

    companion object {
        const val TAG = "SzkMediaService"
        const val ROOT_ID = "root"
        // These tab ids match the parent ids that unpagedChildren handles.
        const val TAB_DTC = "dtc"
        const val TAB_LIVE = "live"
        const val TAB_POWER = "power"
        const val TAB_STATUS = "status"
        const val POSITION_UNKNOWN = PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN // -1
        // Upper limit on the fault codes listed under dtc.
        const val MAX_DTC = 40
        const val ICON_PX = 128
        // Base actions published in every OBD and visual state; refreshVideoState adds seeking.
        const val ACTIONS =
            PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID or PlaybackStateCompat.ACTION_PLAY or PlaybackStateCompat.ACTION_PAUSE or PlaybackStateCompat.ACTION_STOP
        val YELLOW = Color.parseColor("#FBC02D")
        val BLUE = Color.parseColor("#1E88E5")
        val RED = Color.parseColor("#E53935")
        val GREEN = Color.parseColor("#43A047")
        // Parents whose paging request passes true to BrowsePages.window.
        private val SNAPSHOT_PARENTS = setOf("hub:obd", "live", "power", "status", "dtc")
        // Set in onCreate to the newest instance and cleared when that instance is destroyed.
        var activeBrowser: SzkMediaService? = null
            private set

        /** What withPlayer runs on the main thread once the controller future completes. */
        fun withPlayerCallback(service: SzkMediaService, future: ListenableFuture<MediaController>, id: String?, action: (MediaController) -> Unit) {
            // A future that completes after onDestroy is ignored; the controller it holds was
            // already released with the future.
            if (service.closed) return
            with(service) {
                // The listener runs only after the future is done, so get() returns at once; a
                // failed connection surfaces as the exception that runCatching captures.
                val result = runCatching { future.get() }
                result.onSuccess { controller ->
                    if (mediaController == null) {
                        // Only the first successful controller is kept and given the player
                        // listener, so completions from several pending withPlayer calls do not
                        // replace it.
                        mediaController = controller
                        controller.addListener(playerListener)
                    }
                    // The action runs only if the same video is still selected as when withPlayer
                    // was called.
                    if (nowShowing == id && id?.startsWith("video:") == true) action(controller)
                }.onFailure { error ->
                    // A failed connection is not kept, so the next request tries again.
                    if (mediaFuture === future) mediaFuture = null
                    // This error state carries no actions.
                    session.setPlaybackState(PlaybackStateCompat.Builder().setState(PlaybackStateCompat.STATE_ERROR, 0, 0f).setErrorMessage(error.message ?: "Medya bağlantısı kurulamadı").build())
                }
            }
        }

        /** The session callback's play of a video item. */
        fun playController(player: Player) = player.play()

        /** Two hex digits of a byte of the DTC ids. */
        fun hexByte(byte: Byte): String = "%02x".format(byte)
    }
}

/**
 * The compiled name of SzkMediaService's session callback, which callers use to reach its play step
 * (SzkMediaService.playController).
 */
typealias `SzkMediaService$sessionCallback$1` = SzkMediaService
