/*
 * Holds a DER sequence laid out like an EC private key structure, either one already parsed or one
 * built from the private scalar, curve parameters and public key bits. toASN1Primitive returns the
 * stored sequence unchanged, so encoders write exactly what either constructor holds.
 */
package app.crypto;

import org.bouncycastle.asn1.ASN1BitString;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;

import java.math.BigInteger;

import org.bouncycastle.util.BigIntegers;

import org.bouncycastle.asn1.x9.X962Parameters;

/**
 * An ASN.1 sequence holding a private key: a version, the key bytes padded
 * to the key size, and two tagged fields [0] and [1].
 */
public final class EncodedPrivateKey extends ASN1Object {

    public final ASN1Sequence sequence;

    public EncodedPrivateKey(ASN1Sequence sequence) {
        this.sequence = sequence;
    }

    public EncodedPrivateKey(int keyBits, BigInteger key, ASN1BitString publicKey, X962Parameters parameters) {
        // The byte length rounds bits up: 256 bits gives (256+7)/8 = 32 bytes, and 521 gives 66.
        // The scalar is left-padded with zeros to that length, so the octet string has a fixed
        // size.
        byte[] data = BigIntegers.asUnsignedByteArray((keyBits + 7) / 8, key);
        ASN1EncodableVector vector = new ASN1EncodableVector(4);
        vector.add(ASN1Integer.ONE);
        vector.add(new DEROctetString(data));
        // Explicit tagging (true) keeps each field's own encoding inside the tag. The add order of
        // version, key, [0] and [1] fixes the sequence layout.
        vector.add(new DERTaggedObject(true, 0, parameters));
        vector.add(new DERTaggedObject(true, 1, publicKey));
        sequence = new DERSequence(vector);
    }

    @Override
    public ASN1Primitive toASN1Primitive() {
        return sequence;
    }
}
