// Stand-in for the support library's media session token: the framework token and, where known,
// the session's binder.
package media;

import android.media.session.MediaSession;
import android.os.IBinder;

public class TokenHolder {

  public final MediaSession.Token token;
  public final IBinder session;

  public TokenHolder(MediaSession.Token token, IBinder session) {
    this.token = token;
    this.session = session;
  }
}
