/*
 * Chooses a DSA or ECDSA Bouncy Castle signer by kind and hands all TlsSigner calls to it; a key
 * of the wrong type fails its cast at construction.
 */
package app.signers

import org.bouncycastle.crypto.params.AsymmetricKeyParameter
import org.bouncycastle.crypto.params.DSAPrivateKeyParameters
import org.bouncycastle.crypto.params.ECPrivateKeyParameters
import org.bouncycastle.tls.crypto.TlsSigner
import org.bouncycastle.tls.crypto.impl.bc.BcTlsCrypto
import org.bouncycastle.tls.crypto.impl.bc.BcTlsDSASigner
import org.bouncycastle.tls.crypto.impl.bc.BcTlsECDSASigner

/** A DSA-style signer: kind 0 DSA, 1 ECDSA. */
class DsaFamilySigner(crypto: BcTlsCrypto, key: AsymmetricKeyParameter, val kind: Int) : TlsSigner by when (kind) {
    /**
     * Only 0 selects DSA; every other kind gets ECDSA.
     */
    0 -> BcTlsDSASigner(crypto, key as DSAPrivateKeyParameters)
    else -> BcTlsECDSASigner(crypto, key as ECPrivateKeyParameters)
}
