/*
 * Exercises two helpers. SignatureTypes.registerTypeA and registerTypeB put an entry whose type is
 * 20 or 21 into a caller's map under an OID. SignatureType's decoders read a signature carried as
 * the bytes of a DER bit string. A sequence of exactly two octet strings decodes to first and
 * second, and a lone octet string gives first with second null. Any other content comes back
 * unchanged as first with second null. decodeSignatureResult applies the same rules but tags its
 * result with a SignatureScheme instead of a SignatureAlgorithm.
 */
package app.signature;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import j8.EncodedSignature;
import j8.SignatureAlgorithm;
import java.util.HashMap;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.junit.Test;
import p8.DecodedSignature;
import p8.SignatureScheme;

public class SignatureTypeTest {

  private static final SignatureAlgorithm ALGORITHM = new SignatureAlgorithm("composite");
  /**
   * A and B differ in content and length, so a decoder that swapped or merged the two octet
   * strings would fail the array checks.
   */
  private static final byte[] A = {1, 2, 3};
  private static final byte[] B = {4, 5};

  /**
   * Wraps already-encoded DER as the bit string's content, the form both decoders take as input.
   */
  private static DERBitString bits(byte[] der) {
    return new DERBitString(der);
  }

  @Test
  public void registersATypeUnderEachOid() {
    HashMap<Object, SignatureType> map = new HashMap<>();
    ASN1ObjectIdentifier oid = new ASN1ObjectIdentifier("1.3.6.1.5.5.7.6.41");
    SignatureTypes.registerTypeA(map, oid);
    assertEquals(20, map.get(oid).type);
    SignatureTypes.registerTypeB(map, oid);
    assertEquals("a second registration replaces the first", 21, map.get(oid).type);
    SignatureTypes.registerTypeA(map, new ASN1ObjectIdentifier("1.3.6.1.5.5.7.6.42"));
    // Only two entries remain after three registrations, because the second call for the first OID
    // overwrote its entry instead of adding one.
    assertEquals(2, map.size());
  }

  @Test
  public void decodesTwoOctetStringsOrOne() throws Exception {
    byte[] pair = new DERSequence(new DEROctetString[] {new DEROctetString(A), new DEROctetString(B)})
        .getEncoded();
    EncodedSignature two = SignatureType.decodeSignature(ALGORITHM, bits(pair));
    assertSame(ALGORITHM, two.algorithm);
    assertArrayEquals(A, two.first);
    assertArrayEquals(B, two.second);

    EncodedSignature one = SignatureType.decodeSignature(ALGORITHM,
        bits(new DEROctetString(A).getEncoded()));
    assertArrayEquals(A, one.first);
    assertNull(one.second);
  }

  @Test
  public void passesOnTheRawBytesOfWhatItCannotDecode() throws Exception {
    byte[] notDer = {(byte) 0xff, 0x00, 0x13};
    byte[] integer = new ASN1Integer(7).getEncoded();
    // A sequence holding a single octet string is not the two-element form, so it too is passed
    // through as raw bytes.
    byte[] shortSequence = new DERSequence(new DEROctetString(A)).getEncoded();
    for (byte[] raw : new byte[][] {notDer, integer, shortSequence}) {
      EncodedSignature e = SignatureType.decodeSignature(ALGORITHM, bits(raw));
      assertArrayEquals(raw, e.first);
      assertNull(e.second);
    }
  }

  @Test
  public void decodesResultsByTheSameRules() throws Exception {
    SignatureScheme scheme = new SignatureScheme("composite");
    byte[] pair = new DERSequence(new DEROctetString[] {new DEROctetString(A), new DEROctetString(B)})
        .getEncoded();
    DecodedSignature two = SignatureType.decodeSignatureResult(scheme, bits(pair));
    assertSame(scheme, two.scheme);
    assertArrayEquals(B, two.second);
    assertArrayEquals(A,
        SignatureType.decodeSignatureResult(scheme, bits(new DEROctetString(A).getEncoded())).first);
    byte[] notDer = {(byte) 0xff};
    assertArrayEquals(notDer, SignatureType.decodeSignatureResult(scheme, bits(notDer)).first);
  }
}
