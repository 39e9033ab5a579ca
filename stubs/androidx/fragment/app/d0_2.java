// Stand-in for AndroidX Fragment's record of a fragment that launched a request (package-private
// there): the fragment's id and the request code.
package androidx.fragment.app;

import android.os.Parcel;
import android.os.Parcelable;
import app.parcel.ParcelCreator;

public class d0_2 implements Parcelable {

  @SuppressWarnings({"unchecked", "rawtypes"})
  public static final Parcelable.Creator<d0_2> CREATOR = (Parcelable.Creator) new ParcelCreator(4);

  public String a;
  public int b;

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(a);
    dest.writeInt(b);
  }

  @Override
  public int describeContents() {
    return 0;
  }
}
