/*
 * Receives USB detach broadcasts for one channel. It closes that channel only when the detached
 * device's name matches the name it was built with. Unplugging any other device leaves the channel
 * open.
 */
package app.discovery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

public final class UsbDetachReceiver extends BroadcastReceiver {
    public final UsbChannel channel;
    public final String deviceName;

    public UsbDetachReceiver(UsbChannel channel, String deviceName) {
        this.channel = channel;
        this.deviceName = deviceName;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
        // A broadcast without a device extra is ignored.
        if (device != null && deviceName.equals(device.getDeviceName())) {
            channel.close();
        }
    }
}
