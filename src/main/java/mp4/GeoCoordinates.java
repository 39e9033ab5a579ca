/*
 * Immutable latitude/longitude metadata. The constructor validates both values, and equality and
 * hashing both use the two coordinates.
 */
package mp4;

import app.core2.Metadata;
import app.dispatch4.Assertions;

/**
 * xyz for geolocation metadata.
 */
public final class GeoCoordinates implements Metadata {
  public final float latitude;
  public final float longitude;

  /**
   * Creates an instance.
   *
   * @param latitude The latitude for the location.
   * @param longitude the longitude for the location.
   */
  public GeoCoordinates(float latitude, float longitude) {
    // The bounds are inclusive, so -90 and 180 pass. NaN fails every comparison and is therefore
    // rejected.
    Assertions.checkArgument(
        /* message= */ "Invalid latitude or longitude",
        latitude >= -90 && latitude <= 90 && longitude >= -180 && longitude <= 180);
    this.latitude = latitude;
    this.longitude = longitude;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null || getClass() != obj.getClass()) {
      return false;
    }

    GeoCoordinates other = (GeoCoordinates) obj;
    // Compares with primitive float ==, field by field.
    return latitude == other.latitude && longitude == other.longitude;
  }

  @Override
  public int hashCode() {
    // Folds the hash codes of both coordinates in order with the 17/31 multiply-add scheme.
    int result = 17;
    result = 31 * result + Float.hashCode(latitude);
    result = 31 * result + Float.hashCode(longitude);
    return result;
  }

  @Override
  public String toString() {
    return "xyz: latitude=" + latitude + ", longitude=" + longitude;
  }
}
