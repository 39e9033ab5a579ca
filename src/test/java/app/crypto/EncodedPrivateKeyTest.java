/*
 * Checks EncodedPrivateKey's DER output with BouncyCastle's own parsers: an RFC 5915 sequence of
 * four elements (version 1, private key octets, curve parameters and public key bits), each
 * reading back as given. The private key octets are sized from the bit length argument, not from
 * the value. A key built from an existing sequence returns that very sequence.
 */
package app.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.math.BigInteger;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.sec.ECPrivateKey;
import org.bouncycastle.asn1.sec.SECObjectIdentifiers;
import org.bouncycastle.asn1.x9.X962Parameters;
import org.junit.Test;

public class EncodedPrivateKeyTest {

  private static final X962Parameters P256 = new X962Parameters(SECObjectIdentifiers.secp256r1);

  @Test
  public void encodesAnRfc5915PrivateKey() throws Exception {
    BigInteger key = new BigInteger("7fe1d3c4b5a69788796a5b4c3d2e1f00112233445566778899aabbccddeeff01", 16);
    DERBitString publicKey = new DERBitString(new byte[] {4, 1, 2, 3});
    byte[] der = new EncodedPrivateKey(256, key, publicKey, P256).getEncoded(ASN1Encoding.DER);

    // The output is parsed twice: as ECPrivateKey for the typed fields, and as a plain sequence to
    // count the elements and read the version.
    ECPrivateKey parsed = ECPrivateKey.getInstance(ASN1Sequence.fromByteArray(der));
    ASN1Sequence seq = ASN1Sequence.getInstance(der);
    assertEquals(4, seq.size());
    assertEquals(ASN1Integer.ONE, seq.getObjectAt(0));
    assertEquals(key, parsed.getKey());
    assertEquals(P256.toASN1Primitive(), parsed.getParametersObject());
    assertArrayEquals(publicKey.getBytes(), parsed.getPublicKey().getBytes());
  }

  @Test
  public void padsTheKeyToWholeBytesOfItsSize() {
    BigInteger small = BigInteger.valueOf(0x0102);
    DERBitString publicKey = new DERBitString(new byte[] {4});
    // 0x0102 needs only two bytes, yet 255 bits round up to 32 bytes and 257 bits to 33, so the
    // value is left-padded with zeros and ends in 01 02.
    byte[] at255 = octets(new EncodedPrivateKey(255, small, publicKey, P256));
    byte[] at257 = octets(new EncodedPrivateKey(257, small, publicKey, P256));
    assertEquals(32, at255.length);
    assertEquals(33, at257.length);
    assertEquals(0, at257[0]);
    assertEquals(1, at257[31]);
    assertEquals(2, at257[32]);

    DERSequence given = new DERSequence(new DEROctetString(new byte[] {9}));
    assertSame(given, new EncodedPrivateKey(given).toASN1Primitive());
  }

  private static byte[] octets(EncodedPrivateKey key) {
    // Element 1 of the sequence holds the private key octets.
    return DEROctetString.getInstance(key.sequence.getObjectAt(1)).getOctets();
  }
}
