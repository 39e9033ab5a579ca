// Stand-in for a Firebase Auth safe-parcelable value: two strings, a number and a nested parcelable.
package v4;

import com.google.android.gms.internal.firebase_auth_api.zzaje;

public class Credentials {

  public final String first;
  public final String second;
  public final long third;
  public final zzaje fourth;

  public Credentials(String first, String second, long third, zzaje fourth) {
    this.first = first;
    this.second = second;
    this.third = third;
    this.fourth = fourth;
  }
}
