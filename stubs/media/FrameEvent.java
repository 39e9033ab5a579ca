// Stand-in for a player's frame event: the frame's presentation time.
package media;

public final class FrameEvent {
  public final long presentationTimeUs;

  public FrameEvent(long presentationTimeUs) {
    this.presentationTimeUs = presentationTimeUs;
  }
}
