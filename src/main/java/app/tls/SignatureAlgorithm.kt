package app.tls

import org.bouncycastle.tls.SignatureAndHashAlgorithm

/**
 * The signature algorithm that credential signers are built for. Null, the default, names none,
 * and each key type then gets its plain signer.
 */
object SignatureAlgorithm {
    @JvmField
    var PREFERRED: SignatureAndHashAlgorithm? = null
}
