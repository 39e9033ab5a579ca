// Stand-in for a Firebase Auth safe-parcelable value: one string (an e-mail address).
package v4;

public class Email {

  public final String first;

  public Email(String first) {
    this.first = first;
  }
}
