// Stand-in for a Firebase Auth safe-parcelable value: three strings.
package v4;

public class Triple {

  public final String first;
  public final String second;
  public final String third;

  public Triple(String first, String second, String third) {
    this.first = first;
    this.second = second;
    this.third = third;
  }
}
