/*
 * Stand-in for the Flutter embedding's FlutterView (io.flutter, not served on Maven Central), part
 * of a plain stand-in for the engine: it draws no Flutter UI; it holds the platform views of the
 * engine it is attached to.
 */
package io.flutter.embedding.android;

import android.content.Context;
import android.widget.FrameLayout;
import io.flutter.embedding.engine.FlutterEngine;

public class FlutterView extends FrameLayout {
    private FlutterEngine engine;

    public FlutterView(Context context) {
        super(context);
    }

    public void attachToFlutterEngine(FlutterEngine flutterEngine) {
        if (engine == flutterEngine) return;
        detachFromFlutterEngine();
        engine = flutterEngine;
        engine.getPlatformViewsController().attachToView(this);
    }

    public void detachFromFlutterEngine() {
        if (engine == null) return;
        engine.getPlatformViewsController().detachFromView();
        engine = null;
    }

    public FlutterEngine getAttachedFlutterEngine() {
        return engine;
    }
}
