/*
 * Wraps a fixed integer type code and turns ASN.1 bit-string signature data into signature objects
 * paired with a given algorithm or scheme. Both static decoders parse the same way and differ only
 * in the result type.
 */
package app.signature;

import org.bouncycastle.asn1.ASN1BitString;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import j8.EncodedSignature;
import j8.SignatureAlgorithm;
import p8.DecodedSignature;
import p8.SignatureScheme;

public final class SignatureType {
    /**
     * Integer code fixed at construction; SignatureTypes creates instances with 20 or 21.
     */
    public final int type;

    public SignatureType(int i) {
        this.type = i;
    }

    // The data is either a sequence of two octet strings or a single octet string;
    // anything unparseable is passed on as the raw bytes.
    public static EncodedSignature decodeSignature(SignatureAlgorithm algorithm, ASN1BitString encodable) {
        try {
            // The bit string's content bytes are parsed as a single ASN.1 object, and any parse
            // error goes to the catch fallback.
            ASN1Primitive primitive = ASN1Primitive.fromByteArray(encodable.getBytes());
            if (primitive instanceof ASN1Sequence) {
                ASN1Sequence sequence = ASN1Sequence.getInstance(primitive);
                // Only elements 0 and 1 are read, and any further elements are ignored. A sequence
                // with fewer than two elements, or one whose elements are not octet strings,
                // throws and ends in the raw-bytes fallback.
                return new EncodedSignature(algorithm, ASN1OctetString.getInstance(sequence.getObjectAt(0)).getOctets(), ASN1OctetString.getInstance(sequence.getObjectAt(1)).getOctets());
            }
            return new EncodedSignature(algorithm, ASN1OctetString.getInstance(primitive).getOctets());
        } catch (Exception e) {
            // The fallback re-reads encodable.getBytes(), not the parsed primitive.
            return new EncodedSignature(algorithm, encodable.getBytes());
        }
    }

    /**
     * Parses exactly like decodeSignature, but builds a DecodedSignature tied to a
     * SignatureScheme.
     */
    public static DecodedSignature decodeSignatureResult(SignatureScheme signatureScheme, ASN1BitString encodable) {
        try {
            ASN1Primitive primitive = ASN1Primitive.fromByteArray(encodable.getBytes());
            if (primitive instanceof ASN1Sequence) {
                ASN1Sequence sequence = ASN1Sequence.getInstance(primitive);
                return new DecodedSignature(signatureScheme, ASN1OctetString.getInstance(sequence.getObjectAt(0)).getOctets(), ASN1OctetString.getInstance(sequence.getObjectAt(1)).getOctets());
            }
            return new DecodedSignature(signatureScheme, ASN1OctetString.getInstance(primitive).getOctets());
        } catch (Exception e) {
            return new DecodedSignature(signatureScheme, encodable.getBytes());
        }
    }
}
