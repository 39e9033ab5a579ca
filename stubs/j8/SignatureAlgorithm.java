// Stand-in for a signing library's named signature algorithm.
package j8;

public final class SignatureAlgorithm {

  public final String name;

  public SignatureAlgorithm(String name) {
    this.name = name;
  }
}
