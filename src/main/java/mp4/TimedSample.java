/*
 * Holds a raw list of entries plus a time. Ordering is by time only.
 */
package mp4;

import java.util.ArrayList;

public final class TimedSample implements Comparable<TimedSample> {
  public final ArrayList entries;
  public long timeUs;

  public TimedSample() {
    // This equals Long.MIN_VALUE + 1, so an unset instance sorts before any set one.
    timeUs = -9223372036854775807L;
    entries = new ArrayList<>();
  }

  @Override
  public int compareTo(TimedSample snapshot) {
    return Long.compare(timeUs, snapshot.timeUs);
  }
}
