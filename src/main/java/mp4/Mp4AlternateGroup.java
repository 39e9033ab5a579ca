package mp4;

import app.core2.Metadata;

/**
 * Value for alternate group metadata.
 */
public final class Mp4AlternateGroup implements Metadata {
  /**
   * Equality and hash depend only on this value.
   */
  public final int groupId;

  /**
   * Creates an instance.
   *
   * @param groupId The group ID for the alternate group.
   */
  public Mp4AlternateGroup(int groupId) {
    this.groupId = groupId;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // The class is final, so instanceof matches only this exact type.
    if (!(o instanceof Mp4AlternateGroup)) {
      return false;
    }
    Mp4AlternateGroup other = (Mp4AlternateGroup) o;
    return groupId == other.groupId;
  }

  @Override
  public int hashCode() {
    return groupId;
  }

  @Override
  public String toString() {
    return "Mp4AlternateGroup: " + groupId;
  }
}
