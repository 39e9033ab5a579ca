/*
 * Connects a Flutter method channel to a Media3 controller for the automotive playback service and
 * answers Dart commands for the media catalog, playback, TV catalog, screen mirroring, the YouTube
 * and browser views, setup screens and diagnostics. The `allowed` gate decides whether visual
 * commands run: `requireVisuals` throws while it is closed, and closing it pauses playback and
 * stops mirroring. The controller arrives asynchronously, so playback commands fail until it
 * connects. TV work runs on one background thread and replies on the main thread. Native events go
 * back to Dart through the same channel. The host must forward activity results to
 * `activityResult`, and `close` stops replies and releases the controller.
 */
package com.torrodex.torrodex.automotive

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.OpenableColumns
import com.torrodex.torrodex.ObdCarData
import com.torrodex.torrodex.R
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel
import androidx.media3.common.MediaItem
import androidx.media3.session.MediaController
import androidx.media3.session.SessionToken
import com.google.common.util.concurrent.ListenableFuture
import java.util.concurrent.Executors

/**
 * A null activity makes file picking and the car-install commands fail. On a car host (`isCarHost`
 * true) the visual gate starts closed.
 */
internal class MediaBridge(
    private val context: Context,
    engine: FlutterEngine,
    private val activity: Activity? = null,
    val isCarHost: Boolean = false,
) : AutoCloseable {
    /**
     * Every Dart command arrives on this channel, and every native event is sent back through
     * `invokeMethod` on it.
     */
    private val channel = MethodChannel(engine.dartExecutor.binaryMessenger, CHANNEL)
    /**
     * Holds the Dart result of the one open file pick until `activityResult` answers it. While it
     * is non-null, a second pick is refused.
     */
    private var picker: MethodChannel.Result? = null
    /**
     * Starts false on a car host and true elsewhere. Example on a car host: true→false while
     * `playWhenReady` records the current media id, pauses and stops mirroring. A later false→true
     * calls play only if that same item is still current.
     */
    var allowed: Boolean = !isCarHost
        set(value) {
            // Telemetry is sent only on a real change. The rest of the setter runs on every
            // assignment.
            if (field != value) DiagnosticTelemetry.event(
                "visual_gate_changed",
                mapOf("allowed" to value, "carHost" to isCarHost),
            )
            // Must be computed before `field` is overwritten, because it compares the old value
            // with the new one.
            val shouldResume = !field && value
            // Only a car host closing the gate records the current media id, and only when playback
            // was wanted, so that playback can resume once the gate reopens.
            if (field && !value && isCarHost) {
                controller?.takeIf { it.playWhenReady }?.let {
                    resumeMediaId = it.currentMediaItem?.mediaId
                }
            }
            // The new value is stored before the branches below, so anything they trigger already
            // sees the updated gate.
            field = value
            if (field) {
                if (shouldResume) {
                    // The recorded id is used once. It is cleared even when the checks below fail,
                    // so a stale id never resumes later.
                    val id = resumeMediaId
                    resumeMediaId = null
                    // Resumes only when the current item still has the recorded id and its
                    // playback state is not 4. If the user picked another item meanwhile, nothing
                    // starts.
                    if (id != null && controller?.currentMediaItem?.mediaId == id &&
                        controller?.playbackState != 4
                    ) {
                        controller?.play()
                        DiagnosticTelemetry.event(
                            "video_resumed_after_gate",
                            mapOf("carHost" to isCarHost, "allowed" to true),
                        )
                    }
                }
            } else {
                // Runs on every assignment of false, even when the gate was already closed, so
                // repeated closes pause again.
                controller?.pause()
                MirrorCaptureService.stop(context)
            }
        }
    /**
     * Built once in `init` and released in `close`.
     */
    private val future: ListenableFuture<MediaController>
    /**
     * Stays null until the build future completes. It also stays null if the build failed or
     * `close` came first.
     */
    var controller: MediaController? = null
        private set
    private var closed = false
    var youtubeFullscreen = false
        private set
    var browserFullscreen = false
        private set
    /**
     * Cleared by the play, pause and stop commands, so an explicit user command cancels any
     * pending resume.
     */
    private var resumeMediaId: String? = null
    /**
     * Invoked with the command name. When null, the YouTube navigation commands are silently
     * dropped.
     */
    var youtubeNavigation: ((String) -> Unit)? = null
    internal var browserInputReply: ((String, String?) -> Unit)? = null
    /**
     * Receives the command name and an optional URL. While null, `browserOpen` stores the URL in
     * state instead of navigating.
     */
    internal var browserNavigation: ((String, String?) -> Unit)? = null
    /**
     * The last state published to Dart, returned as-is by the `browserState` command.
     */
    internal var browserState: Map<String, Any?> =
        mapOf("url" to "", "canGoBack" to false, "canGoForward" to false)
    /**
     * Cleared whenever a new URL is opened without live navigation or the home command runs.
     */
    internal var browserSavedState: Bundle? = null
    /**
     * A single thread, so TV catalog tasks and play marks run one at a time in submission order.
     */
    private val tvWorker = Executors.newSingleThreadExecutor()

    init {
        // Builds the media controller for the playback service asynchronously.
        val token = SessionToken(context, ComponentName(context, AutomotivePlaybackService::class.java))
        future = MediaController.Builder(context, token).buildAsync()
        // The listener runs on the main executor. The `closed` check keeps a late build from
        // installing a controller after `close`, and `runCatching` leaves it null on failure.
        future.addListener({
            if (!closed) {
                controller = runCatching { future.get() }.getOrNull()
            }
        }, context.mainExecutor)

        // Each of the four view factories gets this bridge, giving the views access to its state
        // and callbacks.
        engine.platformViewsController.registry.also {
            it.registerViewFactory("torrodex/video", VideoViewFactory(this))
            it.registerViewFactory("torrodex/youtube", YouTubeViewFactory(this))
            it.registerViewFactory("torrodex/browser", BrowserViewFactory(this))
            it.registerViewFactory("torrodex/mirror", MirrorViewFactory(this))
        }
        // Every exception thrown below, including `require`, `check` and `requireVisuals`
        // failures, is caught at the end and returned to Dart as a MEDIA error with its message.
        channel.setMethodCallHandler { call, result -> try {
            when (call.method) {
                "catalog" -> result.success(MediaCatalog.all(context).map(MediaCatalog::description))
                "environment" -> result.success(environment())
                "status" -> result.success(mapOf(
                    "connected" to (controller?.isConnected == true),
                    "playing" to (controller?.isPlaying == true),
                    "id" to controller?.currentMediaItem?.mediaId,
                    "position" to controller?.currentPosition,
                    "duration" to controller?.duration?.coerceAtLeast(0),
                    "error" to controller?.playerError?.message,
                    "allowed" to allowed,
                    "youtubeFullscreen" to youtubeFullscreen,
                    "mirror" to MirrorCaptureService.getState(),
                    "mirrorError" to MirrorCaptureService.getLastError(),
                ))
                "play" -> {
                    // The pending resume is cleared before the gate check, so it is dropped even
                    // when the play request itself is refused.
                    resumeMediaId = null
                    requireVisuals()
                    DiagnosticTelemetry.event("video_requested", mapOf("carHost" to isCarHost))
                    val id = call.argument<String>("id").orEmpty()
                    // The id must exist in the catalog and be playable. An absent id becomes the
                    // empty string and fails here.
                    val selected = MediaCatalog.find(context, id)?.mediaMetadata?.isPlayable == true
                    require(selected) { "Geçersiz medya kimliği" }
                    playSelection(ready(), id)
                    // TV ids other than the demo are marked played on the worker after playback
                    // starts. A failure there is swallowed and does not affect the reply.
                    if (id.startsWith("tv:") && id != "tv:demo") {
                        tvWorker.execute { markTvPlayed(this, id) }
                    }
                    result.success(null)
                }
                "pause" -> { resumeMediaId = null; controller?.pause(); result.success(null) }
                "resume" -> { requireVisuals(); ready().apply { prepare(); play() }; result.success(null) }
                "stop" -> { resumeMediaId = null; controller?.stop(); result.success(null) }
                "seek" -> { ready().seekTo((call.argument<Number>("position")?.toLong() ?: 0L).coerceAtLeast(0)); result.success(null) }
                "remove" -> {
                    requireVisuals()
                    val id = call.argument<String>("id").orEmpty()
                    // The demo item is never stopped this way, but catalog removal is still
                    // attempted for it.
                    if (id != "demo" && controller?.currentMediaItem?.mediaId == id) {
                        controller?.stop()
                        controller?.clearMediaItems()
                    }
                    MediaCatalog.remove(context, id)
                    // The service is told about catalog changes only if an instance exists.
                    AutomotivePlaybackService.instance?.catalogChanged()
                    result.success(null)
                }
                "pickVideo" -> pick(result)
                "addStream" -> {
                    requireVisuals()
                    // Any failure inside `addHttps` becomes a MEDIA error. On success Dart
                    // receives the new item's description.
                    val item = MediaCatalog.addHttps(
                        context,
                        call.argument<String>("title").orEmpty(),
                        call.argument<String>("url").orEmpty(),
                    )
                    AutomotivePlaybackService.instance?.catalogChanged()
                    result.success(MediaCatalog.description(item))
                }
                "tvRevision" -> tvTask(result) { TvCatalog.revision(context) }
                "tvState" -> tvTask(result) { TvCatalog.snapshot(context) }
                "tvImport", "tvXtream" -> {
                    // Arguments are read here on the main thread, so the background task uses only
                    // captured values. `url` stays nullable for import but is empty-defaulted for
                    // xtream.
                    check(!isCarHost) { "TV kaynaklarını telefondaki TV ekranından ekleyin." }
                    val name = call.argument<String>("name").orEmpty()
                    val url = call.argument<String>("url")
                    val text = call.argument<String>("text")
                    val epg = call.argument<String>("epg")
                    val username = call.argument<String>("username").orEmpty()
                    val password = call.argument<String>("password").orEmpty()
                    tvTask(result) {
                        if (call.method == "tvXtream") TvCatalog.xtream(
                            context,
                            name,
                            url.orEmpty(),
                            username,
                            password,
                        ) else TvCatalog.import(
                            context,
                            name,
                            url,
                            text,
                            epg,
                        )
                    }
                }
                "tvFavorite" -> {
                    val id = call.argument<String>("id").orEmpty()
                    // Only a boolean true selects. A missing value or any other type means false.
                    val selected = call.argument<Any?>("selected") == true
                    tvTask(result) {
                        TvCatalog.favorite(context, id, selected)
                        null
                    }
                }
                "tvRemove" -> {
                    check(!isCarHost) { "TV kaynaklarını telefondan yönetin." }
                    val id = call.argument<String>("id").orEmpty()
                    tvTask(result) {
                        TvCatalog.remove(context, id)
                        null
                    }
                }
                "tvRefresh" -> {
                    val id = call.argument<String>("id").orEmpty()
                    tvTask(result) { TvCatalog.refresh(context, id) }
                }
                "obdSnapshot" -> result.success(ObdCarData.snapshot())
                "setupCarInstall" -> {
                    // After this check `activity` is smart-cast to non-null. The second check also
                    // requires the `legacy_projection` resource to be true.
                    check(!isCarHost && activity != null) { "Araç görüntüsü kurulumunu telefondan başlatın" }
                    check(context.resources.getBoolean(R.bool.legacy_projection)) { "Legacy sürümü gerekli" }
                    activity.startActivity(Intent(activity, CarInstallActivity::class.java))
                    result.success(null)
                }
                "setupCarInstallAdb" -> {
                    check(!isCarHost && activity != null && CarInstallState.pairingAvailable(context)) {
                        "Yerel eşleştirme bu telefon/profil için kullanılamıyor"
                    }
                    // The activity is addressed by a class-name string built from the package
                    // name, not by a class reference.
                    activity.startActivity(Intent().setClassName(
                        context.packageName,
                        "${context.packageName}.automotive.WirelessCarInstallActivity",
                    ))
                    result.success(null)
                }
                "youtubeMirror" -> {
                    // Allowed only on a car host. Local playback and the YouTube view are paused
                    // first. An active mirror opens content directly; otherwise capture is
                    // requested from the phone with the flag set.
                    check(isCarHost) { "Araç ekranında Hesaplı YouTube → Araçta yansıt seçeneğini kullanın." }
                    requireVisuals()
                    controller?.pause()
                    youtubeNavigation?.invoke("youtubePause")
                    if (MirrorCaptureService.isActive) YouTubeAccountLauncher.openContent(context, isCarHost)
                    else MirrorCaptureService.requestFromPhone(context, true)
                    result.success(null)
                }
                "startMirror" -> {
                    requireVisuals()
                    controller?.pause()
                    // Each of the three outcomes replies with a status string. NEW_TASK is added
                    // because `context` need not be an Activity.
                    if (MirrorCaptureService.isActive) result.success("Yansıtma zaten açık")
                    else if (activity == null && isCarHost) {
                        MirrorCaptureService.requestFromPhone(context)
                        result.success("Telefon bildiriminden ekran yakalama izni verin")
                    } else {
                        context.startActivity(Intent(context, MirrorPermissionActivity::class.java)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            .putExtra("request",
                                MirrorCaptureService.beginRequest()))
                        result.success("Sistem ekran yakalama izni bekleniyor")
                    }
                }
                "stopMirror" -> { MirrorCaptureService.stop(context); result.success(null) }
                "youtubeAccount" -> {
                    requireVisuals()
                    controller?.pause()
                    youtubeNavigation?.invoke("youtubePause")
                    YouTubeAccountLauncher.open(context, isCarHost)
                    result.success(null)
                }
                "youtubeBack", "youtubeHome" -> {
                    requireVisuals()
                    youtubeNavigation?.invoke(call.method)
                    result.success(null)
                }
                "youtubeExitFullscreen" -> { youtubeNavigation?.invoke(call.method); result.success(null) }
                "browserOpen" -> {
                    requireVisuals()
                    val url = call.argument<String>("url").orEmpty()
                    require(BrowserPolicy.allowed(url)) { "Geçerli HTTPS adresi gerekli." }
                    // Live navigation is used only while the renderer is not marked gone.
                    // Otherwise saved state is dropped and a new state map with the URL and
                    // loading=true replaces every earlier key.
                    browserNavigation?.takeIf { browserState["rendererGone"] != true }?.invoke(call.method, url) ?: run {
                        browserSavedState = null
                        updateBrowserState(mapOf("url" to url, "loading" to true))
                    }
                    result.success(null)
                }
                "browserReload", "browserBack", "browserHome", "browserForward" -> {
                    requireVisuals()
                    browserNavigation?.invoke(call.method, null)
                    // Home also resets the published state to the default empty page after the
                    // navigation callback runs.
                    if (call.method == "browserHome") {
                        browserSavedState = null
                        updateBrowserState(mapOf("url" to "", "canGoBack" to false, "canGoForward" to false))
                    }
                    result.success(null)
                }
                "browserInputReply" -> {
                    // The id is always delivered, but the value becomes null while the gate is
                    // closed.
                    browserInputReply?.invoke(call.argument<String>("id").orEmpty(), if (allowed) call.argument<String>("value") else null)
                    result.success(null)
                }
                "browserState" -> result.success(browserState)
                "browserExternal" -> {
                    requireVisuals()
                    // Uses the last published URL. It is the empty string if that key is missing
                    // or not a string.
                    val uri = browserState["url"] as? String ?: ""
                    PhoneBrowser.open(
                        context,
                        uri,
                        isCarHost,
                        6705,
                        "Web sayfasını telefonda açın",
                        "Sayfayı telefon tarayıcısında açmak için dokunun.",
                    )
                    result.success(null)
                }
                "browserExitFullscreen" -> {
                    browserNavigation?.invoke(call.method, null)
                    result.success(null)
                }
                "browserShortcuts" -> result.success(BrowserShortcuts.all(context))
                "browserAddShortcut" -> {
                    requireVisuals()
                    BrowserShortcuts.add(
                        context,
                        call.argument<String>("title").orEmpty(),
                        call.argument<String>("url").orEmpty(),
                    )
                    result.success(null)
                }
                "browserRemoveShortcut" -> {
                    requireVisuals()
                    BrowserShortcuts.remove(context, call.argument<String>("id").orEmpty())
                    result.success(null)
                }
                "diagnostics" -> result.success(AutomotiveDiagnostics.collect(context, isCarHost))
                "reportDartError" -> {
                    // A missing type falls back to a default name, missing frames become an empty
                    // list, and fatal is true only for a boolean true.
                    DiagnosticTelemetry.dartError(
                        call.argument<String>("type") ?: "DartError",
                        call.argument<List<Map<String, Any?>>>("frames").orEmpty(),
                        call.argument<Any?>("fatal") == true,
                    )
                    result.success(null)
                }
                else -> result.notImplemented()
            }
        } catch (error: Exception) {
            DiagnosticTelemetry.error("media_command_failed", error)
            result.error("MEDIA", error.message ?: "İşlem tamamlanamadı", null)
        } }
    }

    /**
     * Later keys in the `+` map override snapshot keys with the same name. On API R and above the
     * installer comes from the install source info. Below R the deprecated installer query is used
     * and the initiating package is null.
     */
    private fun environment(): Map<String, Any?> {
        val installSource = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
            context.packageManager.getInstallSourceInfo(context.packageName)
        else null
        return CarInstallState.snapshot(context) + mapOf(
            "legacy" to context.resources.getBoolean(R.bool.legacy_projection),
            "carHost" to isCarHost,
            "installing" to (installSource?.installingPackageName
                ?: if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R)
                    @Suppress("DEPRECATION") context.packageManager.getInstallerPackageName(context.packageName)
                else null),
            "initiating" to installSource?.initiatingPackageName,
            "entryMode" to if (
                context.resources.getBoolean(R.bool.legacy_projection)
            ) "projection" else "audio",
            "hostStatus" to context.getSharedPreferences("legacy_host", Context.MODE_PRIVATE)
                .getString("status", "Host henüz bağlanmadı"),
            "extraInstallerRequired" to false,
            "hostAcceptanceGuaranteed" to false,
        )
    }

    /**
     * `picker` is set before the intent starts so `activityResult` can find it. It is reset if the
     * launch throws, so a failed launch does not block later picks.
     */
    private fun pick(result: MethodChannel.Result) {
        requireVisuals()
        val current = activity ?: throw IllegalStateException("Dosya seçimini telefondaki Medya ekranından yapın")
        check(picker == null) { "Bir dosya seçimi zaten açık" }
        picker = result
        try {
            current.startActivityForResult(Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
                type = "video/*"
                addCategory(Intent.CATEGORY_OPENABLE)
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION)
            }, PICK_VIDEO)
        } catch (error: Exception) {
            picker = null
            throw error
        }
    }

    /**
     * The host activity must forward its results here. Other request codes, or no pending pick,
     * are ignored. A cancel or missing data answers with null.
     */
    fun activityResult(request: Int, code: Int, data: Intent?) {
        if (request != PICK_VIDEO) return
        val result = picker ?: return
        picker = null
        val resolved = if (code == Activity.RESULT_OK) data?.data else null
        if (resolved == null) {
            result.success(null)
            return
        }
        try {
            // The persistable read grant keeps the document URI readable after this result. Any
            // failure in this block becomes a DOCUMENT error.
            context.contentResolver.takePersistableUriPermission(
                resolved,
                Intent.FLAG_GRANT_READ_URI_PERMISSION,
            )
            // The title is the provider's display name, or a fallback if the query returns
            // nothing. It is cut to 120 characters before being stored.
            val title = context.contentResolver.query(
                resolved, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null
            )?.use { if (it.moveToFirst()) it.getString(0) else null } ?: "Seçilen video"
            val item = MediaCatalog.addDocument(context, title.take(120), resolved)
            AutomotivePlaybackService.instance?.catalogChanged()
            result.success(MediaCatalog.description(item))
        } catch (error: Exception) {
            result.error("DOCUMENT", error.message, null)
        }
    }

    /**
     * Inside the channel handler this exception is turned into a MEDIA error carrying this
     * message.
     */
    fun requireVisuals() {
        if (!allowed) throw IllegalStateException("Araç park durumu doğrulanamadı veya görüntü kullanımı kısıtlı")
    }

    /**
     * Dart is notified only when the value really changes and the bridge is still open.
     */
    fun updateYouTubeFullscreen(value: Boolean) {
        if (youtubeFullscreen != value && !closed) {
            youtubeFullscreen = value
            channel.invokeMethod("youtubeFullscreen", value)
        }
    }

    internal fun updateBrowserFullscreen(value: Boolean) {
        if (browserFullscreen != value && !closed) {
            browserFullscreen = value
            channel.invokeMethod("browserFullscreen", value)
        }
    }

    /**
     * Replaces the whole map with no merging, so callers must pass every key they want kept.
     */
    internal fun updateBrowserState(value: Map<String, Any?>) {
        if (closed) return
        browserState = value
        channel.invokeMethod("browserState", value)
    }

    /**
     * Input requests are dropped while the gate is closed, matching the null reply values in
     * `browserInputReply`.
     */
    internal fun requestBrowserInput(value: Map<String, Any?>) {
        if (!closed && allowed) channel.invokeMethod("browserInputRequested", value)
    }

    internal fun cancelBrowserInput(id: String) {
        if (!closed) channel.invokeMethod("browserInputCancelled", id)
    }

    /**
     * Only a car host with an open gate forwards the search request.
     */
    fun requestYouTubeSearch() {
        if (isCarHost && allowed && !closed) {
            DiagnosticTelemetry.event("youtube_search_requested", mapOf("carHost" to true))
            channel.invokeMethod("youtubeSearch", null)
        }
    }

    internal fun requestYouTubeAccount() {
        if (!closed && allowed) channel.invokeMethod("youtubeAccountRequested", null)
    }

    /**
     * Every request is logged, but only the six listed sections reach Dart.
     */
    fun openVehicleSection(section: String) {
        DiagnosticTelemetry.event(
            "section_requested",
            mapOf("state" to section, "carHost" to isCarHost, "allowed" to allowed),
        )
        if (section in setOf("obd", "video", "youtube", "mirror", "tv", "browser")) {
            channel.invokeMethod("vehicleSection", section)
        }
    }

    private fun ready(): MediaController {
        // Requires a connected controller; otherwise the caller gets a retry message.
        val current = controller?.takeIf { it.isConnected }
        return current ?: throw IllegalStateException("Medya servisi bağlanıyor; yeniden deneyin")
    }

    /**
     * Returns at once. The reply is sent later from the worker through `runTvTask`.
     */
    private fun tvTask(result: MethodChannel.Result, task: () -> Any?) {
        tvWorker.execute { runTvTask(task, this, result) }
    }

    override fun close() {
        // `closed` is set first so the controller listener and pending TV replies see it.
        // `shutdownNow` drops queued TV tasks, and an open pick gets a CLOSED error before the
        // handler is removed.
        closed = true
        tvWorker.shutdownNow()
        picker?.error("CLOSED", "Ekran kapandı", null)
        picker = null
        channel.setMethodCallHandler(null)
        MediaController.releaseFuture(future)
        controller = null
    }

    companion object {
        const val CHANNEL = "com.torrodex.torrodex/automotive_media"
        const val PICK_VIDEO = 6701

        /**
         * Failures are ignored, so a broken play record never reaches Dart.
         */
        fun markTvPlayed(bridge: MediaBridge?, id: String) {
            if (bridge != null) runCatching { TvCatalog.played(bridge.context, id) }
        }

        /** A TV task on tvWorker: its value or its failure goes back on the main thread. */
        fun runTvTask(task: () -> Any?, bridge: MediaBridge, result: MethodChannel.Result) {
            try {
                val value = task()
                // Replies go back on the main thread.
                bridge.context.mainExecutor.execute { replyTvResult(bridge, result, value) }
            } catch (error: Exception) {
                // Telemetry records only the exception class name, not its message.
                DiagnosticTelemetry.event(
                    "tv_operation_failed",
                    mapOf(
                        "state" to error::class.java.simpleName,
                    ),
                )
                // Only an IllegalArgumentException passes its own message to Dart. Every other
                // failure gets a generic text.
                val message = if (error is IllegalArgumentException) {
                    error.message ?: "TV kaynağını kontrol edin."
                } else {
                    "TV işlemi tamamlanamadı. Bağlantıyı ve sağlayıcı bilgilerini kontrol edin."
                }
                bridge.context.mainExecutor.execute { replyTvError(bridge, result, message) }
            }
        }

        // After close() no reply is sent at all.
        fun replyTvResult(bridge: MediaBridge, result: MethodChannel.Result, value: Any?) {
            if (!bridge.closed) result.success(value)
        }

        fun replyTvError(bridge: MediaBridge, result: MethodChannel.Result, message: String) {
            if (!bridge.closed) result.error("TV", message, null)
        }

        // Plays a plain media item that carries only the given id.
        internal fun playSelection(controller: MediaController, id: String) {
            controller.setMediaItem(MediaItem.Builder().setMediaId(id).build())
            // `setMediaItem` replaces the whole playlist with this one item, and `prepare` runs
            // before `play` so playback can begin.
            controller.prepare(); controller.play()
        }
    }
}
