/* Stand-in for a TLS library's check of a signature scheme value: valid when the TLS registry names it. */
package signature

import org.bouncycastle.tls.SignatureScheme

object SchemeRules {
    @JvmStatic
    fun isValid(signatureScheme: Int): Boolean = SignatureScheme.getName(signatureScheme) != "UNKNOWN"
}
