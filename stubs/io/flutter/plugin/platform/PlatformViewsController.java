/*
 * Stand-in for the Flutter embedding's PlatformViewsController (io.flutter, not served on Maven
 * Central), part of a plain stand-in for the engine. It answers the method calls of the channel
 * "flutter/platform_views" that the Dart end sends:
 *   "create" {id: int, viewType: String, params: byte[] (optional, in the factory's createArgsCodec),
 *             width, height: logical pixels (optional; else the whole FlutterView)}
 *   "dispose" {id: int} (or the id alone)
 * A created view is shown in the FlutterView attached to the engine, if any.
 */
package io.flutter.plugin.platform;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import io.flutter.embedding.android.FlutterView;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import java.nio.ByteBuffer;
import java.util.LinkedHashMap;
import java.util.Map;

public class PlatformViewsController {
    private final PlatformViewRegistry registry = new PlatformViewRegistry();
    private final Map<Integer, PlatformView> views = new LinkedHashMap<>();
    private Context context;
    private FlutterView flutterView;

    public PlatformViewRegistry getRegistry() {
        return registry;
    }

    /** The view of the platform view with this id, or null. */
    public View getPlatformViewById(int id) {
        PlatformView view = views.get(id);
        return view == null ? null : view.getView();
    }

    public void attach(Context context, DartExecutor dartExecutor) {
        this.context = context;
        new MethodChannel(dartExecutor, "flutter/platform_views").setMethodCallHandler(this::onMethodCall);
    }

    /** Disposes every platform view. */
    public void detach() {
        detachFromView();
        for (PlatformView view : views.values()) view.dispose();
        views.clear();
    }

    public void attachToView(FlutterView view) {
        detachFromView();
        flutterView = view;
        for (PlatformView platformView : views.values()) show(platformView.getView());
    }

    public void detachFromView() {
        if (flutterView == null) return;
        for (PlatformView platformView : views.values()) flutterView.removeView(platformView.getView());
        flutterView = null;
    }

    private void onMethodCall(MethodCall call, MethodChannel.Result result) {
        switch (call.method) {
            case "create":
                create(call);
                result.success(null);
                break;
            case "dispose": {
                Object arguments = call.arguments;
                Number id = arguments instanceof Map ? call.argument("id") : (Number) arguments;
                PlatformView view = views.remove(id.intValue());
                if (view == null) throw new IllegalStateException("No platform view with id " + id);
                if (flutterView != null) flutterView.removeView(view.getView());
                view.dispose();
                result.success(null);
                break;
            }
            default:
                result.notImplemented();
        }
    }

    private void create(MethodCall call) {
        int id = call.<Number>argument("id").intValue();
        String type = call.argument("viewType");
        PlatformViewFactory factory = registry.getFactory(type);
        if (factory == null) throw new IllegalStateException("No factory for the platform view type " + type);
        if (views.containsKey(id)) throw new IllegalStateException("A platform view with id " + id + " exists");
        byte[] params = call.argument("params");
        Object args = params == null ? null : factory.getCreateArgsCodec().decodeMessage(ByteBuffer.wrap(params));
        Context viewContext = flutterView != null ? flutterView.getContext() : context;
        PlatformView platformView = factory.create(viewContext, id, args);
        View view = platformView.getView();
        Number width = call.argument("width");
        Number height = call.argument("height");
        float density = viewContext.getResources().getDisplayMetrics().density;
        view.setLayoutParams(new ViewGroup.LayoutParams(
                width == null ? ViewGroup.LayoutParams.MATCH_PARENT : Math.round(width.floatValue() * density),
                height == null ? ViewGroup.LayoutParams.MATCH_PARENT : Math.round(height.floatValue() * density)));
        views.put(id, platformView);
        show(view);
    }

    private void show(View view) {
        if (flutterView == null) return;
        if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
        flutterView.addView(view);
    }
}
