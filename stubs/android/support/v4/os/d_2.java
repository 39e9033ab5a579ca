// Stand-in for the support library's ResultReceiver as read from a parcel: it keeps the binder of
// the receiving side.
package android.support.v4.os;

import android.os.IBinder;
import android.os.Parcel;

public class d_2 {

  public final IBinder receiver;

  public d_2(Parcel parcel) {
    receiver = parcel.readStrongBinder();
  }
}
