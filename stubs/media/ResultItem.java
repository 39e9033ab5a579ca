// Stand-in for the support library's wrapper of a result receiver sent with a media command: it
// keeps the receiver's binder.
package media;

import android.os.IBinder;
import android.os.Parcel;

public class ResultItem {

  public final IBinder receiver;

  public ResultItem(Parcel parcel) {
    receiver = parcel.readStrongBinder();
  }
}
