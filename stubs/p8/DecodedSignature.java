// Stand-in for a signing library's signature value decoded for a scheme: one part, or two parts of a
// composite signature.
package p8;

public final class DecodedSignature {

  public final SignatureScheme scheme;
  public final byte[] first;
  public final byte[] second;

  public DecodedSignature(SignatureScheme scheme, byte[] value) {
    this(scheme, value, null);
  }

  public DecodedSignature(SignatureScheme scheme, byte[] first, byte[] second) {
    this.scheme = scheme;
    this.first = first;
    this.second = second;
  }
}
