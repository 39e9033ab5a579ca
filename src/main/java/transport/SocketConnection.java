/*
 * A TCP connection that can switch to TLS in place. The constructor connects, sets timeouts and
 * caches the plain streams. After upgradeToTls completes a handshake over the same socket, the
 * stream getters return the TLS streams. Checked failures are rethrown unchecked, so callers may
 * receive an IOException that is not declared. The TLS fields are volatile because another thread
 * may read them.
 */
package transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Objects;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import app.runner.SslContexts;
import config.ConnectionSettings;

public final class SocketConnection implements Connection {
    public final ConnectionSettings settings;
    public final String host;
    public final int port;
    public final Socket socket;
    public final InputStream plainInputStream;
    public final OutputStream plainOutputStream;

    public volatile boolean tlsActive = false;
    public volatile InputStream sslInputStream;
    public volatile OutputStream sslOutputStream;

    public SocketConnection(String host, int port, ConnectionSettings settings) {
        this.host = Objects.requireNonNull(host);
        this.port = port;
        this.settings = settings;
        this.socket = new Socket();
        try {
            // The connect attempt waits at most 10 seconds, and the read timeout below makes
            // blocking reads fail after 20 seconds without data.
            socket.connect(
                new InetSocketAddress(host, port), 10000);
            socket.setSoTimeout(20000);
            this.plainInputStream =
                socket.getInputStream();
            this.plainOutputStream =
                socket.getOutputStream();
            socket.setTcpNoDelay(true);
        } catch (Throwable e) {
            try { socket.close(); } catch (IOException s) { e.addSuppressed(s); }
            throw sneakyThrow(new IOException().initCause(e));
        }
    }

    @Override
    public void close() throws IOException {
        // Closes the plain socket. Because the TLS socket was created with autoClose, the same
        // underlying connection is shared.
        socket.close();
    }

    @Override
    public InputStream getInputStream() {
        // Before the upgrade this returns the plain stream. After it, a missing TLS stream throws
        // rather than falling back to plain.
        return tlsActive ? Objects.requireNonNull(sslInputStream) : plainInputStream;
    }

    @Override
    public OutputStream getOutputStream() {
        return tlsActive ? Objects.requireNonNull(sslOutputStream) : plainOutputStream;
    }

    @Override
    public boolean supportsTls() {
        return true;
    }

    @Override
    public boolean isConnected() {
        return !socket.isClosed() && socket.isConnected();
    }

    @Override
    public void upgradeToTls() {
        try {
            SSLContext ctx = SslContexts.contextFor(settings);
            SSLSocketFactory factory = ctx.getSocketFactory();
            // Layers TLS over the already connected socket, using the host and port for the
            // session. With autoClose, closing the TLS socket also closes this one.
            SSLSocket sslSocket = (SSLSocket) factory.createSocket(socket, host, port, /* autoClose= */ true);
            sslSocket.startHandshake();
            this.sslInputStream = sslSocket.getInputStream();
            this.sslOutputStream = sslSocket.getOutputStream();
            // This is set last, after both streams are stored. Being a volatile write, it means
            // any thread that sees true also sees the streams.
            tlsActive = true;
        } catch (NoSuchAlgorithmException | KeyManagementException e) {
            throw sneakyThrow(new IOException().initCause(e));
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
