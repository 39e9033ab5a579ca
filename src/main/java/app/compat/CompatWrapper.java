package app.compat;

import android.hardware.camera2.CameraDevice;

import app.base.CompatBase;
import app.camera.CaptureSessionImpl;
import app.cameracompat.DeviceCompatImpl;

import com.google.common.util.concurrent.FutureCallback;

/**
 * Wraps a camera device for the compat layer (impl), or, with kind 20, waits for a session's open:
 * when it ends either way the session is no longer being created, and a failure is logged.
 */
public final class CompatWrapper implements FutureCallback<Object> {
    public final CompatBase impl;
    public final Object target;
    public final int kind;

    public CompatWrapper(CameraDevice device) {
        this.impl = new DeviceCompatImpl(device);
        this.target = null;
        this.kind = 0;
    }

    public CompatWrapper(Object target, int kind) {
        this.impl = null;
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onSuccess(Object result) {
        finishCreating();
    }

    @Override
    public void onFailure(Throwable error) {
        ((CaptureSessionImpl) target).log("openCaptureSession failed: " + error);
        finishCreating();
    }

    private void finishCreating() {
        CaptureSessionImpl session = (CaptureSessionImpl) target;
        synchronized (session.openerRegistry.lock) {
            session.openerRegistry.creatingSessions.remove(session);
        }
    }
}
