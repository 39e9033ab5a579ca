/*
 * Picks a Bouncy Castle TLS signer by kind and hands every TlsSigner call to it. The key is cast
 * to the type that kind needs, so a mismatched key throws ClassCastException when the signer is
 * built.
 */
package app.signers

import org.bouncycastle.crypto.params.AsymmetricKeyParameter
import org.bouncycastle.crypto.params.Ed25519PrivateKeyParameters
import org.bouncycastle.crypto.params.Ed448PrivateKeyParameters
import org.bouncycastle.crypto.params.RSAKeyParameters
import org.bouncycastle.tls.crypto.TlsSigner
import org.bouncycastle.tls.crypto.impl.bc.BcTlsCrypto
import org.bouncycastle.tls.crypto.impl.bc.BcTlsEd25519Signer
import org.bouncycastle.tls.crypto.impl.bc.BcTlsEd448Signer
import org.bouncycastle.tls.crypto.impl.bc.BcTlsRSASigner

/** A signer that needs no scheme: kind 0 Ed25519, 1 Ed448, 2 RSA PKCS#1. */
class BasicSigner(crypto: BcTlsCrypto, key: AsymmetricKeyParameter, val kind: Int) : TlsSigner by when (kind) {
    0 -> BcTlsEd25519Signer(crypto, key as Ed25519PrivateKeyParameters)
    /**
     * Any kind other than 0 or 1, such as 2 or 7, falls to the RSA branch below.
     */
    1 -> BcTlsEd448Signer(crypto, key as Ed448PrivateKeyParameters)
    else -> BcTlsRSASigner(crypto, key as RSAKeyParameters)
}
