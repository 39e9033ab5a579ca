// Stand-in for the support library's rating: its style and value.
package media;

public class RatingItem {

  public final int style;
  public final float value;

  public RatingItem(int style, float value) {
    this.style = style;
    this.value = value;
  }
}
