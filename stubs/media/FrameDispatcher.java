// Stand-in for a player's frame listener dispatcher: the listener each frame event goes to.
package media;

import androidx.core.util.Consumer;

public final class FrameDispatcher {
  public final Consumer<FrameEvent> listener;

  public FrameDispatcher(Consumer<FrameEvent> listener) {
    this.listener = listener;
  }
}
