/*
 * Returns a new Bouncy Castle digest for one of four NIST hash OIDs and refuses any other OID with
 * IllegalArgumentException; each call makes its own instance, so no digest state is shared.
 */
package app.buffer

import org.bouncycastle.asn1.ASN1ObjectIdentifier
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers
import org.bouncycastle.crypto.Digest
import org.bouncycastle.crypto.digests.SHA256Digest
import org.bouncycastle.crypto.digests.SHA512Digest
import org.bouncycastle.crypto.digests.SHAKEDigest

/** The digest that a hash-based signature's parameters name by OID. */
object FlagMessage {
    @JvmStatic
    fun forDigest(oid: ASN1ObjectIdentifier): Digest = when (oid) {
        NISTObjectIdentifiers.id_sha256 -> SHA256Digest()
        NISTObjectIdentifiers.id_sha512 -> SHA512Digest()
        // The SHAKEDigest argument is its bit strength, not its output length.
        NISTObjectIdentifiers.id_shake128 -> SHAKEDigest(128)
        NISTObjectIdentifiers.id_shake256 -> SHAKEDigest(256)
        else -> throw IllegalArgumentException("unrecognized digest OID: $oid")
    }
}
