/*
 * Stand-in for a network helper of an outside ADB library: getIpAddress gives this device's
 * Wi-Fi IPv4 address (0.0.0.0, every local address, when it has none).
 */
package util;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.net.InetAddress;
import java.net.UnknownHostException;

public final class NetworkUtil {
    private NetworkUtil() {}

    public static InetAddress getIpAddress(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        int ip = wifi == null ? 0 : wifi.getConnectionInfo().getIpAddress();
        // The address is held little-endian.
        try {
            return InetAddress.getByAddress(new byte[] {(byte) ip, (byte) (ip >> 8), (byte) (ip >> 16), (byte) (ip >> 24)});
        } catch (UnknownHostException e) {
            throw new IllegalStateException(e); // four bytes are always an address
        }
    }
}
