package app.signers

import org.bouncycastle.crypto.params.ECPrivateKeyParameters
import org.bouncycastle.tls.crypto.TlsSigner
import org.bouncycastle.tls.crypto.impl.bc.BcTlsCrypto
import org.bouncycastle.tls.crypto.impl.bc.BcTlsSM2Signer

/** An SM2 signer for its one scheme. */
class Sm2Signer(crypto: BcTlsCrypto, key: ECPrivateKeyParameters, val scheme: Int) :
    TlsSigner by BcTlsSM2Signer(crypto, key, scheme)
