/*
 * Stand-in for BouncyCastle TLS's crypto parameters and HMAC as the merged TLS 1.3 null cipher
 * reaches both through one type: impl is either the connection's context (a ProtocolContextBase)
 * or the MAC (BouncyCastle's HMac, which does the work).
 */
package hmac

import org.bouncycastle.crypto.macs.HMac
import org.bouncycastle.crypto.params.KeyParameter
import tls.ProtocolContextBase
import tls.SessionParameters

class TlsHmac(val impl: Any) {
    fun securityParameters(): SessionParameters = (impl as ProtocolContextBase).securityParameters()

    /** Whether this end is the server. */
    fun prepare(): Boolean = (impl as ProtocolContextBase).isServer

    fun setKey(offset: Int, key: ByteArray, length: Int) = (impl as HMac).init(KeyParameter(key, offset, length))

    fun update(input: ByteArray, offset: Int, length: Int) = (impl as HMac).update(input, offset, length)

    fun reset() = (impl as HMac).reset()

    fun calculateMac(): ByteArray {
        val mac = impl as HMac
        return ByteArray(mac.macSize).also { mac.doFinal(it, 0) }
    }
}
