/*
 * Stand-in for the Android Auto projection SDK's CarActivityServiceProxy (not served on Maven
 * Central), a plain stand-in for the projection host. The service hands it its lifecycle: a bind
 * starts the service's CarActivity (made, attached to the service, onCreate, onResume) unless one
 * runs, and returns a binder for the host; an unbind or onDestroy ends it (onPause, onStop,
 * onDestroy). A configuration change outside getHandledConfigChanges() restarts it. The host has
 * one screen, which the activity always holds, so a video focus request is granted at once.
 */
package com.google.android.gms.car;

import android.app.Service;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Binder;
import android.os.IBinder;
import com.google.android.apps.auto.sdk.CarActivity;

public class CarActivityServiceProxy {
    private final IBinder binder = new Binder();
    private Service service;
    private ServiceCallbacks callbacks;
    private Configuration configuration;
    private CarActivity activity;

    public void onCreate(Service service, ServiceCallbacks callbacks) {
        this.service = service;
        this.callbacks = callbacks;
        configuration = new Configuration(service.getResources().getConfiguration());
    }

    public IBinder onBind(Intent intent) {
        if (activity == null) start();
        return binder;
    }

    public boolean onUnbind(Intent intent) {
        finish();
        return false;
    }

    public void onConfigurationChanged(Configuration newConfig) {
        int changes = configuration.diff(newConfig);
        configuration = new Configuration(newConfig);
        if (activity != null && (changes & ~callbacks.getHandledConfigChanges()) != 0) {
            finish();
            start();
        }
    }

    public void onLowMemory() {
    }

    public void onDestroy() {
        finish();
    }

    public CarActivity getActivityInstance() {
        return activity;
    }

    public void requestVideoFocus() {
    }

    private void start() {
        CarActivity created;
        try {
            created = callbacks.getCarActivity().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException error) {
            throw new IllegalStateException("Cannot make the car activity", error);
        }
        created.attach(service);
        // Set before onCreate, so the service already sees the activity while it starts.
        activity = created;
        created.onCreate(null);
        created.onResume();
    }

    private void finish() {
        CarActivity current = activity;
        if (current == null) return;
        current.onPause();
        current.onStop();
        current.onDestroy();
        activity = null;
    }

    public interface ServiceCallbacks {
        Class<? extends CarActivity> getCarActivity();

        int getHandledConfigChanges();
    }
}
