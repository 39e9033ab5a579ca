// Stand-in for the support library's custom action of a playback state: action and name.
package media;

import android.os.Parcel;

public class Subscription {

  public final String action;
  public final String name;

  public Subscription(Parcel parcel) {
    action = parcel.readString();
    name = parcel.readString();
  }
}
