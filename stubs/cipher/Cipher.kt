/*
 * Stand-ins for BouncyCastle TLS's record cipher types as the merged null cipher calls them: the
 * cipher, an encoded record (bytes, length, record type) and a decoded one (offset, length, content
 * type, bytes), and TLS 1.3's HKDF-Expand-Label, done with BouncyCastle's HKDF.
 */
package cipher

import java.io.ByteArrayOutputStream
import org.bouncycastle.crypto.Digest
import org.bouncycastle.crypto.digests.SHA256Digest
import org.bouncycastle.crypto.digests.SHA384Digest
import org.bouncycastle.crypto.digests.SHA512Digest
import org.bouncycastle.crypto.generators.HKDFBytesGenerator
import org.bouncycastle.crypto.params.HKDFParameters
import org.bouncycastle.tls.ProtocolVersion
import org.bouncycastle.tls.crypto.CryptoHashAlgorithm
import secret.Secret

interface RecordCipher {
    fun ciphertextLimit(length: Int): Int

    fun isOpaque(): Boolean

    fun encryptRecord(sequenceNumber: Long, contentType: Short, version: ProtocolVersion, plaintext: ByteArray, offset: Int, length: Int): EncodedRecord

    fun decryptRecord(sequenceNumber: Long, recordType: Short, version: ProtocolVersion, ciphertext: ByteArray, length: Int): DecodedRecord

    fun rekeyEncoder()

    fun rekeyDecoder()
}

class EncodedRecord(val buf: ByteArray, val length: Int, val recordType: Short)

class DecodedRecord(val offset: Int, val length: Int, val contentType: Short, val buf: ByteArray)

object KeySchedule {
    /** HKDF-Expand-Label(secret, "tls13 " + label, context, length) with the given hash. */
    @JvmStatic
    fun derive(hashAlgorithm: Int, length: Int, secret: Secret, label: String, context: ByteArray): Secret {
        val digest: Digest = when (hashAlgorithm) {
            CryptoHashAlgorithm.sha384 -> SHA384Digest()
            CryptoHashAlgorithm.sha512 -> SHA512Digest()
            else -> SHA256Digest()
        }
        val fullLabel = ("tls13 $label").toByteArray(Charsets.US_ASCII)
        val info = ByteArrayOutputStream().apply {
            write(length shr 8); write(length)
            write(fullLabel.size); write(fullLabel)
            write(context.size); write(context)
        }.toByteArray()
        val out = ByteArray(length)
        HKDFBytesGenerator(digest).apply { init(HKDFParameters.skipExtractParameters(secret.extract(), info)) }.generateBytes(out, 0, length)
        return Secret(out)
    }
}
