/*
 * Immutable metadata holding creation time, modification time and timescale as raw longs. No unit
 * conversion is applied. All three fields take part in equality, hashing and toString.
 */
package mp4;

import app.core2.Metadata;

/**
 * Mp4 creation and modification time metadata.
 */
public final class Mp4Timestamp implements Metadata {

  public final long creationTime;

  public final long modificationTime;

  public final long timescale;

  public Mp4Timestamp(long creationTime, long modificationTime, long timescale) {
    this.creationTime = creationTime;
    this.modificationTime = modificationTime;
    this.timescale = timescale;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    // Uses instanceof, so null yields false. Because the class is final, no subclass can match.
    if (!(obj instanceof Mp4Timestamp)) {
      return false;
    }
    Mp4Timestamp other = (Mp4Timestamp) obj;
    return creationTime == other.creationTime
        && modificationTime == other.modificationTime
        && timescale == other.timescale;
  }

  @Override
  public int hashCode() {
    // Combines all three fields in declaration order with the 17/31 multiply-add scheme, which
    // stays consistent with equals.
    int result = 17;
    result = 31 * result + Long.hashCode(creationTime);
    result = 31 * result + Long.hashCode(modificationTime);
    result = 31 * result + Long.hashCode(timescale);
    return result;
  }

  @Override
  public String toString() {
    return "Mp4Timestamp: creation time="
        + creationTime
        + ", modification time="
        + modificationTime
        + ", timescale="
        + timescale;
  }
}
