// Stand-in for AndroidX SwipeRefreshLayout's saved state: whether it was refreshing.
package androidx.swiperefreshlayout.widget;

import android.os.Parcel;

public class k_2 {

  public final boolean refreshing;

  public k_2(Parcel parcel) {
    refreshing = parcel.readByte() != 0;
  }
}
