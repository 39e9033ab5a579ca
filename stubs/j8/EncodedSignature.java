// Stand-in for a signing library's signature value of an algorithm: one part, or two parts of a
// composite signature.
package j8;

public final class EncodedSignature {

  public final SignatureAlgorithm algorithm;
  public final byte[] first;
  public final byte[] second;

  public EncodedSignature(SignatureAlgorithm algorithm, byte[] value) {
    this(algorithm, value, null);
  }

  public EncodedSignature(SignatureAlgorithm algorithm, byte[] first, byte[] second) {
    this.algorithm = algorithm;
    this.first = first;
    this.second = second;
  }
}
