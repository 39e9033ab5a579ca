/*
 * Wraps a MediaTrack built from the data source together with an index array. All three branches
 * of the type switch do the same thing.
 */
package mp4;

import tracks.DataSource;
import tracks.MediaTrack;

/**
 * Holds a MP4 track representation.
 */
public final class TrackSelection {
  public final MediaTrack track;

  public final int[] indices;

  public TrackSelection(DataSource format, int[] indices, int trackType) {
    switch (trackType) {
      case 1 -> {
        track = MediaTrack.fromSource(format);
        // The caller's array reference is stored as it is, so later changes the caller makes to it
        // show up here.
        this.indices = indices;
      }
      case 2 -> {
        track = MediaTrack.fromSource(format);
        this.indices = indices;
      }
      default -> {
        track = MediaTrack.fromSource(format);
        this.indices = indices;
      }
    }
  }
}
