// Stand-in for AndroidX Fragment's saved back stack state (package-private there): the ids of the
// fragments it holds.
package androidx.fragment.app;

import android.os.Parcel;
import android.os.Parcelable;
import app.parcel.ParcelCreator;
import java.util.List;

public class c_2 implements Parcelable {

  @SuppressWarnings({"unchecked", "rawtypes"})
  public static final Parcelable.Creator<c_2> CREATOR = (Parcelable.Creator) new ParcelCreator(3);

  public final List<String> fragments;

  public c_2(List<String> fragments) {
    this.fragments = fragments;
  }

  public c_2(Parcel parcel) {
    fragments = parcel.createStringArrayList();
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeStringList(fragments);
  }

  @Override
  public int describeContents() {
    return 0;
  }
}
