/*
 * Tests a client connection that starts as a plain socket and can switch to TLS on the same
 * socket, with the server side running on a single-thread executor. A PKCS12 key store is made
 * once per class with the running JDK's keytool. The server wraps its accepted socket with that
 * key, and the client trusts it through trust managers built from the same store. The tests check
 * the bytes that cross in each phase and how refused connects and failed handshakes are reported.
 */
package transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import config.ConnectionSettings;

// A server on loopback plays the ADB daemon: plain bytes first, then TLS over the same socket.
public class SocketConnectionTest {
    /**
     * Holds the generated key store file, and the whole folder is removed after the class.
     */
    @ClassRule public static final TemporaryFolder folder = new TemporaryFolder();
    private static final char[] PASSWORD = "secret".toCharArray();
    private static final String HOST = InetAddress.getLoopbackAddress().getHostAddress();
    /**
     * Filled by makeKeys before any test runs. It serves both as the server's key and as the
     * client's trust source.
     */
    private static KeyStore keys;

    /**
     * Per-test executor for the server side; stop shuts it down and interrupts any task still
     * running.
     */
    private final ExecutorService server = Executors.newSingleThreadExecutor();

    @BeforeClass
    public static void makeKeys() throws Exception {
        File store = new File(folder.getRoot(), "server.p12");
        // Runs the JDK's keytool to make an EC key pair on secp256r1 that is valid for two days,
        // with store and key passwords matching PASSWORD.
        Process keytool = new ProcessBuilder(
            new File(System.getProperty("java.home"), "bin/keytool").getPath(), "-genkeypair",
            "-alias", "adbd", "-keyalg", "EC", "-groupname", "secp256r1", "-dname", "CN=adbd",
            "-validity", "2", "-storetype", "PKCS12", "-keystore", store.getPath(),
            "-storepass", "secret", "-keypass", "secret").inheritIO().start();
        // A nonzero exit fails the class setup, so no test runs without keys.
        assertEquals(0, keytool.waitFor());
        keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(store)) {
            keys.load(in, PASSWORD);
        }
    }

    @After
    public void stop() {
        server.shutdownNow();
    }

    @Test
    public void talksPlainThenUpgradesToTls() throws Exception {
        // Port 0 lets the system pick a free port, and a backlog of 1 is enough for the single
        // client.
        ServerSocket listening = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        Future<String> served = server.submit(() -> {
            // The listening socket is in the try, so it closes once the exchange ends.
            try (listening; Socket plain = listening.accept()) {
                // In the plain phase the client sends STLS and the server echoes it before either
                // side switches to TLS.
                assertEquals("STLS", read(plain.getInputStream(), 4));
                plain.getOutputStream().write("STLS".getBytes(StandardCharsets.US_ASCII));
                try (SSLSocket tls = serverTls(plain)) {
                    String got = read(tls.getInputStream(), 4);
                    tls.getOutputStream().write("pong".getBytes(StandardCharsets.US_ASCII));
                    return got;
                }
            }
        });

        // The trust settings come from the generated store, so the self-made certificate is
        // accepted.
        SocketConnection connection = new SocketConnection(HOST, listening.getLocalPort(), trusting());
        assertTrue(connection.isConnected());
        connection.getOutputStream().write("STLS".getBytes(StandardCharsets.US_ASCII));
        assertEquals("STLS", read(connection.getInputStream(), 4));

        // After the upgrade the streams run over TLS on the same socket, and ping and pong check
        // both directions.
        connection.upgradeToTls();
        assertTrue(connection.tlsActive);
        connection.getOutputStream().write("ping".getBytes(StandardCharsets.US_ASCII));
        assertEquals("pong", read(connection.getInputStream(), 4));
        // What the server received confirms the ping crossed over TLS, and the timeout keeps a
        // stuck server from hanging the test.
        assertEquals("ping", served.get(10, TimeUnit.SECONDS));

        connection.close();
        assertFalse(connection.isConnected());
    }

    @Test
    public void failuresComeAsIOExceptions() throws Exception {
        int closedPort;
        // Opening and then closing a server socket leaves a port with nothing listening, so the
        // connect is refused.
        try (ServerSocket gone = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = gone.getLocalPort();
        }
        try {
            // A refused connect comes back as an IOException whose cause is the ConnectException.
            new SocketConnection(HOST, closedPort, trusting());
            fail();
        } catch (Exception e) {
            assertTrue(e instanceof IOException);
            assertTrue(e.getCause() instanceof ConnectException);
        }

        // The platform's trust store does not hold the server's own certificate.
        ServerSocket listening = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        server.submit(() -> {
            try (listening; Socket plain = listening.accept(); SSLSocket tls = serverTls(plain)) {
                tls.startHandshake();
            }
            return null;
        });
        // Constructing the connection still succeeds here, because only the upgrade performs TLS.
        SocketConnection connection = new SocketConnection(HOST, listening.getLocalPort(), new ConnectionSettings(null, null));
        try {
            connection.upgradeToTls();
            fail();
        } catch (Exception e) {
            // The handshake failure surfaces as an SSLException.
            assertTrue(e instanceof SSLException);
        }
        // A failed upgrade leaves TLS marked inactive and the plain input stream in use.
        assertFalse(connection.tlsActive);
        assertSame(connection.plainInputStream, connection.getInputStream());
        connection.close();
    }

    /**
     * Builds trust managers from the generated store, so the client trusts the server's
     * certificate.
     */
    private static ConnectionSettings trusting() throws Exception {
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(keys);
        return new ConnectionSettings(null, trust.getTrustManagers());
    }

    private static SSLSocket serverTls(Socket plain) throws Exception {
        KeyManagerFactory km = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        km.init(keys, PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(km.getKeyManagers(), null, null);
        // Layers TLS over the already connected socket, and autoClose true means closing the TLS
        // socket also closes the plain one.
        SSLSocket tls = (SSLSocket) context.getSocketFactory().createSocket(plain, null, plain.getPort(), true);
        // Sockets from a factory start in client mode, so the server side switches to server mode
        // before any handshake.
        tls.setUseClientMode(false);
        return tls;
    }

    private static String read(InputStream in, int n) throws IOException {
        byte[] bytes = new byte[n];
        // readFully blocks until all n bytes arrive, since a single socket or TLS read may return
        // fewer.
        new DataInputStream(in).readFully(bytes);
        return new String(bytes, StandardCharsets.US_ASCII);
    }
}
