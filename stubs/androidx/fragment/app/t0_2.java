// Stand-in for AndroidX Fragment's transition helpers (package-private there, R8-named): the
// platform transition implementation (a).
package androidx.fragment.app;

public class t0_2 {

  public static final y0_2 a = new y0_2();
}
