package app.signers

import org.bouncycastle.crypto.params.AsymmetricKeyParameter
import org.bouncycastle.crypto.params.ECPrivateKeyParameters
import org.bouncycastle.crypto.params.MLDSAPrivateKeyParameters
import org.bouncycastle.crypto.params.RSAKeyParameters
import org.bouncycastle.crypto.params.SLHDSAPrivateKeyParameters
import org.bouncycastle.tls.crypto.TlsSigner
import org.bouncycastle.tls.crypto.impl.bc.BcTlsCrypto
import org.bouncycastle.tls.crypto.impl.bc.BcTlsECDSA13Signer
import org.bouncycastle.tls.crypto.impl.bc.BcTlsMLDSASigner
import org.bouncycastle.tls.crypto.impl.bc.BcTlsRSAPSSSigner
import org.bouncycastle.tls.crypto.impl.bc.BcTlsSLHDSASigner

/** A signer bound to one TLS 1.3 signature scheme: RSA-PSS, ECDSA, ML-DSA or SLH-DSA by key type. */
class SchemeSigner(crypto: BcTlsCrypto, key: AsymmetricKeyParameter, val scheme: Int) : TlsSigner by when (key) {
    is RSAKeyParameters -> BcTlsRSAPSSSigner(crypto, key, scheme)
    is ECPrivateKeyParameters -> BcTlsECDSA13Signer(crypto, key, scheme)
    is MLDSAPrivateKeyParameters -> BcTlsMLDSASigner.create(crypto, key, scheme)
    else -> BcTlsSLHDSASigner.create(crypto, key as SLHDSAPrivateKeyParameters, scheme)
}
