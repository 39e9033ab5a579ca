// Stand-in for a Firebase Auth safe-parcelable value: one string.
package v4;

public class Token {

  public final String first;

  public Token(String first) {
    this.first = first;
  }
}
