// Stand-in for a Firebase Auth safe-parcelable value: two strings, a number and a string (a phone entry).
package v4;

public class Phone {

  public final String first;
  public final String second;
  public final long third;
  public final String fourth;

  public Phone(String first, String second, long third, String fourth) {
    this.first = first;
    this.second = second;
    this.third = third;
    this.fourth = fourth;
  }
}
