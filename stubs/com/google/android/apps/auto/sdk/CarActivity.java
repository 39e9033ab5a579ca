/*
 * Stand-in for the Android Auto projection SDK's CarActivity (not served on Maven Central), part of
 * a plain stand-in for the projection host: an activity-like context that the host
 * (com.google.android.gms.car.CarActivityServiceProxy) makes with the projecting service as its base
 * context and drives through onCreate, onResume, onPause, onStop and onDestroy. The content view is
 * shown in a window of its own, the car screen here, until onDestroy.
 */
package com.google.android.apps.auto.sdk;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

public class CarActivity extends ContextWrapper {
    private FrameLayout screen;

    public CarActivity() {
        super(null);
    }

    /** Called by the host before onCreate. */
    public final void attach(Context base) {
        attachBaseContext(base);
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
        if (screen != null) {
            screen.removeAllViews();
            ((WindowManager) getSystemService(WINDOW_SERVICE)).removeView(screen);
            screen = null;
        }
    }

    public void setContentView(View view) {
        if (screen == null) {
            screen = new FrameLayout(this);
            ((WindowManager) getSystemService(WINDOW_SERVICE)).addView(screen, new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    0,
                    PixelFormat.OPAQUE));
        }
        screen.removeAllViews();
        screen.addView(view, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
