package com.torrodex.torrodex.automotive

import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import androidx.media3.session.MediaLibraryService
import org.robolectric.Robolectric
import android.view.View
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.StandardMessageCodec
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Plays the Dart program of an engine that has a MediaBridge: records what the bridge sends on its
 * channel, calls the bridge, and creates and disposes platform views.
 */
internal class DartEnd(carHost: Boolean = false) {
    init {
        bindPlaybackService()
    }

    val engine = FlutterEngine(RuntimeEnvironment.getApplication())
    val bridge = MediaBridge(RuntimeEnvironment.getApplication(), engine, null, carHost)
    val calls = mutableListOf<Pair<String, Any?>>()
    private val media = MethodChannel(engine.dartExecutor.dartSide, MediaBridge.CHANNEL)
    private val views = MethodChannel(engine.dartExecutor.dartSide, "flutter/platform_views")
    private var nextId = 0

    init {
        media.setMethodCallHandler { call, result -> calls += call.method to call.arguments; result.success(null) }
    }

    /** The arguments of the last call of this method. */
    fun last(method: String): Any? = calls.last { it.first == method }.second

    /** The bridge's reply; an error reply throws. */
    fun call(method: String, arguments: Any? = null): Any? {
        var reply: Any? = null
        media.invokeMethod(method, arguments, object : MethodChannel.Result {
            override fun success(result: Any?) { reply = result }
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { throw IllegalStateException("$errorCode: $errorMessage") }
            override fun notImplemented() = throw UnsupportedOperationException(method)
        })
        return reply
    }

    /** Creates a platform view, as the Dart widget would, and gives its id and view. */
    fun create(type: String, params: Map<String, Any?>? = null): Pair<Int, View> {
        val id = nextId++
        val bytes = params?.let { StandardMessageCodec.INSTANCE.encodeMessage(it) }?.let { ByteArray(it.remaining()).also(it::get) }
        var failure: String? = null
        views.invokeMethod("create", mapOf("id" to id, "viewType" to type, "params" to bytes), object : MethodChannel.Result {
            override fun success(result: Any?) = Unit
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { failure = errorMessage }
            override fun notImplemented() = Unit
        })
        failure?.let { throw IllegalStateException(it) }
        return id to engine.platformViewsController.getPlatformViewById(id)
    }

    fun dispose(id: Int) = views.invokeMethod("dispose", mapOf("id" to id))

    companion object {
        /** Runs the main looper's ticks for this long. */
        fun tick(millis: Long = 200) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
    }
}

/**
 * Lets bindService reach AutomotivePlaybackService, as the system would. One service serves the
 * whole test class, as media3 allows one session of an id in a process.
 */
internal fun bindPlaybackService(): AutomotivePlaybackService {
    val app = RuntimeEnvironment.getApplication()
    val service = playback ?: Robolectric.setupService(AutomotivePlaybackService::class.java).also { playback = it }
    shadowOf(app).setComponentNameAndServiceForBindService(
        ComponentName(app, AutomotivePlaybackService::class.java),
        service.onBind(Intent(MediaLibraryService.SERVICE_INTERFACE)),
    )
    return service
}

private var playback: AutomotivePlaybackService? = null
