// Stand-in for AndroidX Fragment's saved fragment state (package-private there): the fragment's
// class and id.
package androidx.fragment.app;

import android.os.Parcel;

public class n0_2 {

  public final String className;
  public final String who;

  public n0_2(Parcel parcel) {
    className = parcel.readString();
    who = parcel.readString();
  }
}
