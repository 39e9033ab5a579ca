package app.buffer

import app.aead.AesCtrHmacParams
import app.keys.CryptoKey
import app.wrap.ValueWrapper
import java.security.GeneralSecurityException

/**
 * A bag of values that the merged callers fill in: a wrapped value, a TLS signer's parts (signer,
 * crypto parameters, certificate and algorithm in data), or an AEAD key's parts before build.
 */
class ResultHolder {
    @JvmField
    var value: Any? = null

    @JvmField
    var data: Any? = null

    @JvmField
    var signer: Any? = null

    @JvmField
    var cryptoParams: Any? = null

    @JvmField
    var certificate: Any? = null

    @JvmField
    var aesKeyBytes: Any? = null

    @JvmField
    var hmacKeyBytes: Any? = null

    @JvmField
    var idRequirement: Int? = null

    @JvmField
    var parameters: Any? = null

    /** The AES-CTR-HMAC key of the parameters and key parts set; the parameters check the parts. */
    @Throws(GeneralSecurityException::class)
    fun build(): CryptoKey {
        val aead = parameters as? AesCtrHmacParams ?: throw GeneralSecurityException("Cannot build without parameters")
        return aead.newKey(aesKeyBytes as ValueWrapper?, hmacKeyBytes as ValueWrapper?, idRequirement)
    }
}
