package com.torrodex.torrodex.automotive

import android.content.Context
import io.flutter.embedding.android.FlutterView
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.dart.DartExecutor

/**
 * The parked-car Flutter UI embedded in another window (the car screen of LegacyCarActivity): its
 * own engine running the "carParkedMain" entrypoint, a view showing it, and a MediaBridge on the
 * engine. The host's lifecycle reaches Dart through pause, resume and stop.
 */
internal class EmbeddedMediaHost(context: Context, carHost: Boolean) : AutoCloseable {
    private val engine = FlutterEngine(context)
    val bridge = MediaBridge(context, engine, null, carHost)
    val view = FlutterView(context).apply { attachToFlutterEngine(engine) }

    init {
        engine.dartExecutor.executeDartEntrypoint(DartExecutor.DartEntrypoint("flutter_assets", "carParkedMain"))
    }

    fun resume() = engine.lifecycleChannel.appIsResumed()

    fun pause() = engine.lifecycleChannel.appIsInactive()

    fun stop() = engine.lifecycleChannel.appIsPaused()

    override fun close() {
        bridge.close()
        view.detachFromFlutterEngine()
        engine.destroy()
    }
}
