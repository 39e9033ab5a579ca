/*
 * Runs a throwaway HTTPS server on a free localhost port for tests that fetch over the network.
 * The constructor makes a fresh key pair with keytool and loads it as both key and trust material
 * into one TLS context. It installs that context as the process-wide default for
 * HttpsURLConnection and as the server's configurator, registers each route and starts serving.
 * Tests read base for the address, answer through reply, and close the server when done.
 */
package com.torrodex.torrodex.automotive

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.net.InetSocketAddress
import java.nio.file.Files
import java.security.KeyStore
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory

/**
 * A small HTTPS server on localhost for the tests: a key pair made with the JDK's keytool, trusted
 * by the process's default HTTPS client. Each path answers with its handler.
 */
class LoopbackHttps(routes: Map<String, (HttpExchange) -> Unit>) : AutoCloseable {
    /**
     * Port 0 lets the system pick a free port; base reads the one actually bound.
     */
    private val server: HttpsServer = HttpsServer.create(InetSocketAddress("localhost", 0), 0)
    val base: String get() = "https://localhost:${server.address.port}"

    init {
        val dir = Files.createTempDirectory("loopback").toFile()
        val store = File(dir, "loopback.p12")
        val keytool = File(System.getProperty("java.home"), "bin/keytool").path
        val process = ProcessBuilder(
            keytool, "-genkeypair", "-alias", "loopback", "-keyalg", "EC", "-groupname", "secp256r1",
            "-dname", "CN=localhost", "-ext", "SAN=dns:localhost", "-validity", "2",
            "-keystore", store.path, "-storetype", "PKCS12", "-storepass", "loopback",
        ).redirectErrorStream(true).start()
        // The output is drained before waitFor so keytool cannot block on a full pipe.
        process.inputStream.readBytes()
        check(process.waitFor() == 0) { "keytool failed" }
        // PASS must match the -storepass given to keytool above.
        val keys = KeyStore.getInstance("PKCS12").apply { store.inputStream().use { load(it, PASS) } }
        val context = SSLContext.getInstance("TLS")
        // Using the same keystore for trust makes the self-signed certificate acceptable to the
        // client side.
        context.init(
            KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(keys, PASS) }.keyManagers,
            TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).apply { init(keys) }.trustManagers,
            null,
        )
        // This changes the default for every later HttpsURLConnection in the process, not just
        // this server's.
        HttpsURLConnection.setDefaultSSLSocketFactory(context.socketFactory)
        server.httpsConfigurator = HttpsConfigurator(context)
        // exchange.use closes each exchange after its handler, even when the handler throws.
        routes.forEach { (path, handler) -> server.createContext(path) { exchange -> exchange.use { handler(it) } } }
        server.start()
        // The key material is already loaded in memory, so the temporary files are no longer
        // needed.
        dir.deleteRecursively()
    }

    override fun close() = server.stop(0)

    companion object {
        private val PASS = "loopback".toCharArray()

        fun reply(exchange: HttpExchange, body: ByteArray, status: Int = 200) {
            // A length of -1 tells HttpServer there is no body; 0 would mean a chunked body of
            // unknown length.
            exchange.sendResponseHeaders(status, if (body.isEmpty()) -1 else body.size.toLong())
            if (body.isNotEmpty()) exchange.responseBody.write(body)
        }
    }
}
