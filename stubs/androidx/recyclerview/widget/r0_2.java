// Stand-in for AndroidX RecyclerView's saved staggered grid state (its fields are package-private
// there): anchors, span offsets, the span lookup, its full-span items and three layout flags.
package androidx.recyclerview.widget;

import java.util.List;

public class r0_2 {

  public int a;
  public int b;
  public int c;
  public int[] d;
  public int e;
  public int[] f;
  public List g;
  public boolean h;
  public boolean i;
  public boolean j;
}
