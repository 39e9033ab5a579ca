// Stand-in for AndroidX Fragment's saved back stack record (package-private there): its name and
// the ops it holds.
package androidx.fragment.app;

import android.os.Parcel;
import android.os.Parcelable;
import app.parcel.ParcelCreator;

public class b_2 implements Parcelable {

  @SuppressWarnings({"unchecked", "rawtypes"})
  public static final Parcelable.Creator<b_2> CREATOR = (Parcelable.Creator) new ParcelCreator(2);

  public final String name;
  public final int[] ops;

  public b_2(String name, int[] ops) {
    this.name = name;
    this.ops = ops;
  }

  public b_2(Parcel parcel) {
    name = parcel.readString();
    ops = parcel.createIntArray();
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(name);
    dest.writeIntArray(ops);
  }

  @Override
  public int describeContents() {
    return 0;
  }
}
