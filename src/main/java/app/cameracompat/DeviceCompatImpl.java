package app.cameracompat;

import android.hardware.camera2.CameraDevice;

import app.base.CompatBase;

/**
 * The compat layer over a camera device.
 */
public final class DeviceCompatImpl extends CompatBase {
    public DeviceCompatImpl(CameraDevice device) {
        super(device);
    }
}
