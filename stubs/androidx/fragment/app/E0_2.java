// Stand-in for AndroidX Fragment's side of a container transition (package-private there,
// R8-named): the fragment on that side (c). Side lets code outside this package read the shared
// element callback the fragment was given for entering.
package androidx.fragment.app;

import androidx.core.app.SharedElementCallback;

public class E0_2 {

  public final Side c;

  public E0_2(Side fragment) {
    c = fragment;
  }

  public static class Side extends Fragment {
    @Override
    public SharedElementCallback getEnterTransitionCallback() {
      return super.getEnterTransitionCallback();
    }
  }
}
