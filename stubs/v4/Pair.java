// Stand-in for a Firebase Auth safe-parcelable value: two strings.
package v4;

public class Pair {

  public final String first;
  public final String second;

  public Pair(String first, String second) {
    this.first = first;
    this.second = second;
  }
}
