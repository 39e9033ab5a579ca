/*
 * Stand-in for the connection settings of an outside ADB library: the key managers a TLS link
 * presents and the trust managers it checks the peer with (null takes the platform's defaults).
 */
package config;

import javax.net.ssl.KeyManager;
import javax.net.ssl.TrustManager;

public final class ConnectionSettings {
    public final KeyManager[] keyManagers;
    public final TrustManager[] trustManagers;

    public ConnectionSettings(KeyManager[] keyManagers, TrustManager[] trustManagers) {
        this.keyManagers = keyManagers;
        this.trustManagers = trustManagers;
    }
}
