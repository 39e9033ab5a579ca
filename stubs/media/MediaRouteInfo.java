// Stand-in for the support library's volume information of a media session's playback route.
package media;

import android.os.Parcel;

public class MediaRouteInfo {

  public final int volumeType;
  public final int maxVolume;
  public final int currentVolume;

  public MediaRouteInfo(Parcel parcel) {
    volumeType = parcel.readInt();
    maxVolume = parcel.readInt();
    currentVolume = parcel.readInt();
  }
}
