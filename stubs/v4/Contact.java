// Stand-in for a Firebase Auth safe-parcelable value: two strings (the type read for any unknown type number).
package v4;

public class Contact {

  public final String first;
  public final String second;

  public Contact(String first, String second) {
    this.first = first;
    this.second = second;
  }
}
