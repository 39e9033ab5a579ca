// Stand-in for AndroidX RecyclerView's saved full-span item of a staggered grid (package-private
// there): position, gap direction, the gaps per span and whether a gap follows it. It is written
// in the layout its CREATOR reads: the span count comes before the counted int array.
package androidx.recyclerview.widget;

import android.os.Parcel;
import android.os.Parcelable;
import app.parcel.ParcelCreator;

public class q0_2 implements Parcelable {

  @SuppressWarnings({"unchecked", "rawtypes"})
  public static final Parcelable.Creator<q0_2> CREATOR = (Parcelable.Creator) new ParcelCreator(8);

  public int a;
  public int b;
  public int[] c;
  public boolean d;

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(a);
    dest.writeInt(b);
    dest.writeInt(d ? 1 : 0);
    if (c != null && c.length > 0) {
      dest.writeInt(c.length);
      dest.writeIntArray(c);
    } else {
      dest.writeInt(0);
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }
}
