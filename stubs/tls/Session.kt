/*
 * Stand-in for BouncyCastle TLS's security parameters and context as the merged null cipher reads
 * them (bctls's own keep the traffic secrets by client and server, not by direction): the
 * negotiated version, the PRF hash (a CryptoHashAlgorithm number) and the traffic secrets this end
 * decodes and encodes with.
 */
package tls

import org.bouncycastle.tls.ProtocolVersion
import secret.Secret

class SessionParameters(
    val negotiatedVersion: ProtocolVersion,
    val prfHash: Int,
    var decodeSecret: Secret?,
    var encodeSecret: Secret?,
)

class ProtocolContextBase(val isServer: Boolean, private val parameters: SessionParameters) {
    fun securityParameters(): SessionParameters = parameters
}
