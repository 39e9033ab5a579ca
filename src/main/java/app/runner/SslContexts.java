package app.runner;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;

import config.ConnectionSettings;

/**
 * TLS contexts for ADB links.
 */
public final class SslContexts {
    private SslContexts() {}

    /** A TLS context that presents the settings' keys and trusts what their trust managers trust. */
    public static SSLContext contextFor(ConnectionSettings settings)
            throws NoSuchAlgorithmException, KeyManagementException {
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(settings.keyManagers, settings.trustManagers, null);
        return context;
    }
}
