// Stand-in for the support library's queue item of a media session: its media id and queue id.
package media;

import android.os.Parcel;

public class ValueItem {

  public final String mediaId;
  public final long queueId;

  public ValueItem(Parcel parcel) {
    mediaId = parcel.readString();
    queueId = parcel.readLong();
  }
}
