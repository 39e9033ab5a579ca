/* Stand-in for BouncyCastle TLS's TlsSecret: secret bytes, given out by extract. */
package secret

class Secret(private val bytes: ByteArray) {
    fun extract(): ByteArray = bytes.clone()
}
