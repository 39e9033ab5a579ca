// Stand-in for a player's controller, plain: it counts the refreshes asked for its current session.
package media;

import binding.SessionToken;

public class PlaybackController {
  public SessionToken currentSession;
  public int refreshes;

  public void refresh() {
    refreshes++;
  }
}
