// Stand-in for AndroidX RecyclerView's saved linear layout state (its fields are package-private
// there): anchor position, anchor offset, and whether the layout is anchored at its end.
package androidx.recyclerview.widget;

public class y_2 {

  public int a;
  public int b;
  public boolean c;
}
