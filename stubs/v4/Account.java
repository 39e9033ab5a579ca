// Stand-in for a Firebase Auth safe-parcelable value: a user's strings and a flag.
package v4;

public class Account {

  public final String first;
  public final String second;
  public final String third;
  public final boolean fourth;
  public final String fifth;

  public Account(String first, String second, String third, boolean fourth, String fifth) {
    this.first = first;
    this.second = second;
    this.third = third;
    this.fourth = fourth;
    this.fifth = fifth;
  }
}
