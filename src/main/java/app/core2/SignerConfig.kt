package app.core2

import org.bouncycastle.tls.TlsContext
import org.bouncycastle.tls.crypto.impl.bc.BcTlsCrypto

/**
 * What a TLS credential signer is made from: the connection's context, the crypto that signs, and
 * the credentials, the private key first and its certificate second.
 */
class SignerConfig(val context: TlsContext?, val crypto: BcTlsCrypto, val credentials: ValuePair)
