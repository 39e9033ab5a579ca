/*
 * Stand-in for a TLS library's signer: a raw signature over a prepared hash, and a stream signer
 * for a signature algorithm (the state carries the algorithm first and the context bytes second).
 */
package core

import settings.ConnectionSettings

interface SignatureSource {
    fun rawSignature(source: ConnectionSettings, value: ByteArray?): Boolean

    fun streamSigner(state: ConnectionSettings): ConnectionSettings
}
