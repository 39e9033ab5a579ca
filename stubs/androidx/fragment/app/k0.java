// Stand-in for AndroidX Fragment's saved fragment manager state (package-private there).
package androidx.fragment.app;

import java.util.ArrayList;

public class k0 {

  public ArrayList<String> a;
  public ArrayList<String> b;
  public b_2[] c;
  public int d;
  public String e;
  public ArrayList<String> f;
  public ArrayList<c_2> g;
  public ArrayList<d0_2> h;
}
