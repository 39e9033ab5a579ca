package app.crypto

import org.bouncycastle.tls.TlsContext
import org.bouncycastle.tls.crypto.TlsCryptoParameters

/** The crypto parameters of a TLS connection, read from its context while the handshake runs. */
class CryptoBridge(val context: TlsContext?, val kind: Int) {
    val parameters: TlsCryptoParameters? get() = context?.let { TlsCryptoParameters(it) }
}
