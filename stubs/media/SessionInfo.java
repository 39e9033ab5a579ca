// Stand-in for the support library's playback state of a media session: state and position.
package media;

import android.os.Parcel;

public class SessionInfo {

  public final int state;
  public final long position;

  public SessionInfo(Parcel parcel) {
    state = parcel.readInt();
    position = parcel.readLong();
  }
}
