// Stand-in for AndroidX Fragment's shared element step of a transition (package-private there,
// R8-named): whether the transaction is a pop (o), so the outgoing fragment's callback is the one
// told, and the shared elements by name (n).
package androidx.fragment.app;

import android.view.View;
import java.util.Map;

public class n_2 {

  public final boolean o;
  public final Map<String, View> n;

  public n_2(boolean pop, Map<String, View> sharedElements) {
    o = pop;
    n = sharedElements;
  }
}
