// Stand-in for a signing library's named signature scheme.
package p8;

public final class SignatureScheme {

  public final String name;

  public SignatureScheme(String name) {
    this.name = name;
  }
}
