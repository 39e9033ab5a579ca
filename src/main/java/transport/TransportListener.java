package transport;

import java.net.InetAddress;

/**
 * Told where a discovered ADB endpoint is; a port of -1 means it is gone.
 */
public interface TransportListener {
    void onEndpointChanged(InetAddress host, int port);
}
