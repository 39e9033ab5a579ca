/*
 * Stand-in for the Flutter engine (io.flutter, not served on Maven Central), a plain stand-in: no
 * Dart runs and nothing is drawn. It holds the DartExecutor, whose two ends route channel messages
 * in this process, and the platform views controller, which creates the app's platform views when
 * the Dart end asks for them on "flutter/platform_views".
 */
package io.flutter.embedding.engine;

import android.content.Context;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.systemchannels.LifecycleChannel;
import io.flutter.plugin.platform.PlatformViewsController;

public class FlutterEngine {
    private final DartExecutor dartExecutor = new DartExecutor();
    private final PlatformViewsController platformViewsController = new PlatformViewsController();
    private final LifecycleChannel lifecycleChannel = new LifecycleChannel(dartExecutor.getBinaryMessenger());

    public FlutterEngine(Context context) {
        platformViewsController.attach(context, dartExecutor);
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    public LifecycleChannel getLifecycleChannel() {
        return lifecycleChannel;
    }

    public PlatformViewsController getPlatformViewsController() {
        return platformViewsController;
    }

    /** Disposes the platform views and drops every channel handler. */
    public void destroy() {
        platformViewsController.detach();
        dartExecutor.detach();
    }
}
