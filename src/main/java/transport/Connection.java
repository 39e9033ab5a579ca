package transport;

import java.io.Closeable;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A byte link to an ADB endpoint whose streams may be switched to TLS in place.
 */
public interface Connection extends Closeable {
    InputStream getInputStream();

    OutputStream getOutputStream();

    boolean supportsTls();

    boolean isConnected();

    /** Runs the TLS handshake over the open link; afterwards the streams are the encrypted ones. */
    void upgradeToTls();
}
