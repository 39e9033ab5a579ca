/*
 * Stand-in for the Flutter embedding's FlutterActivity (io.flutter, not served on Maven Central),
 * part of a plain stand-in for the engine. onCreate makes a FlutterEngine, lets the subclass
 * configure it, shows a FlutterView attached to it and marks the Dart entrypoint as started (no
 * Dart runs; code playing the Dart side uses getFlutterEngine().getDartExecutor().getDartSide()).
 * onDestroy destroys the engine.
 */
package io.flutter.embedding.android;

import android.app.Activity;
import android.os.Bundle;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;

public class FlutterActivity extends Activity {
    private FlutterEngine flutterEngine;
    private FlutterView flutterView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flutterEngine = new FlutterEngine(this);
        configureFlutterEngine(flutterEngine);
        flutterView = new FlutterView(this);
        flutterView.attachToFlutterEngine(flutterEngine);
        setContentView(flutterView);
        flutterEngine.getDartExecutor().executeDartEntrypoint(
                new DartExecutor.DartEntrypoint("flutter_assets", getDartEntrypointFunctionName()));
    }

    public String getDartEntrypointFunctionName() {
        return "main";
    }

    public void configureFlutterEngine(FlutterEngine flutterEngine) {
    }

    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (flutterView != null) flutterView.detachFromFlutterEngine();
        if (flutterEngine != null) flutterEngine.destroy();
        flutterView = null;
        flutterEngine = null;
    }
}
