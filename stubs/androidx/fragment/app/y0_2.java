// Stand-in for AndroidX Fragment's transition implementation (package-private there, R8-named):
// b() sets the rect to the view's bounds on screen, the epicenter of a transition.
package androidx.fragment.app;

import android.graphics.Rect;
import android.view.View;

public class y0_2 {

  public static void b(View view, Rect rect) {
    int[] location = new int[2];
    view.getLocationOnScreen(location);
    rect.set(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
  }
}
