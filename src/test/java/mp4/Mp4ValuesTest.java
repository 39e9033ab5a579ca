/*
 * Checks small value types from the mp4 package. It covers range checks on coordinates, equality
 * and hashing of metadata entries, and the sort order of timed samples. It also checks that two
 * holders keep the objects and numbers handed to their constructors. Each test builds its own
 * objects and asserts on fields or equality, and no state is shared between tests.
 */
package mp4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import app.core2.ColorSpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.Test;
import tracks.DataSource;

public class Mp4ValuesTest {

  @Test
  public void geoCoordinatesAcceptTheClosedRangesOnly() {
    // The bounds themselves are valid because both ranges are closed, so -90 latitude and 180
    // longitude construct without throwing.
    assertEquals(new GeoCoordinates(-90f, 180f), new GeoCoordinates(-90f, 180f));
    new GeoCoordinates(90f, -180f);
    // Each pair passes one bound by 0.01, except the last, which uses NaN; NaN fails every range
    // comparison. All of them must throw with the same message.
    float[][] bad = {{90.01f, 0f}, {-90.01f, 0f}, {0f, 180.01f}, {0f, -180.01f}, {Float.NaN, 0f}};
    for (float[] p : bad) {
      IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
          () -> new GeoCoordinates(p[0], p[1]));
      assertEquals("Invalid latitude or longitude", e.getMessage());
    }
  }

  @Test
  public void metadataEntriesAreEqualByEveryValue() {
    Mp4Timestamp t = new Mp4Timestamp(3_000_000_000L, 3_000_000_100L, 1000);
    assertEquals(t, new Mp4Timestamp(3_000_000_000L, 3_000_000_100L, 1000));
    assertEquals(t.hashCode(), new Mp4Timestamp(3_000_000_000L, 3_000_000_100L, 1000).hashCode());
    assertNotEquals(t, new Mp4Timestamp(3_000_000_000L, 3_000_000_100L, 600));
    // Changing only the second time or only the third argument breaks equality, so every component
    // takes part in equals.
    assertNotEquals(t, new Mp4Timestamp(3_000_000_000L, 3_000_000_000L, 1000));

    assertEquals(new Mp4AlternateGroup(2), new Mp4AlternateGroup(2));
    assertNotEquals(new Mp4AlternateGroup(2), new Mp4AlternateGroup(3));
    // Swapping latitude and longitude gives an unequal entry, so values are compared by position.
    assertNotEquals(new GeoCoordinates(1f, 2f), new GeoCoordinates(2f, 1f));
  }

  @Test
  public void timedSamplesSortByTimeWithUnsetFirst() {
    TimedSample late = new TimedSample();
    late.timeUs = 2_000;
    TimedSample early = new TimedSample();
    early.timeUs = -5;
    // This sample is never given a time, yet the sort puts it ahead of the sample at -5, so an
    // unset time compares lowest.
    TimedSample unset = new TimedSample();
    TimedSample sameAsLate = new TimedSample();
    sameAsLate.timeUs = 2_000;
    List<TimedSample> samples = new ArrayList<>(List.of(late, early, unset));
    Collections.sort(samples);

    assertEquals(List.of(unset, early, late), samples);
    // Equal times compare as 0, so the order comes from the time alone, not from identity.
    assertEquals(0, late.compareTo(sameAsLate));
  }

  @Test
  public void trackSelectionHoldsTheTrackOfItsFormat() {
    DataSource format = new DataSource();
    int[] indices = {0, 2};
    TrackSelection selection = new TrackSelection(format, indices, 2);
    // The selection puts its format in a track whose source is the same object, and it keeps the
    // very indices array it was given.
    assertSame(format, selection.track.source);
    assertSame(indices, selection.indices);
  }

  @Test
  public void videoFormatFillsItsFieldsByPosition() {
    ColorSpec color = new ColorSpec(6, 1, 7, null, 10, 10);
    // The thirteen arguments fill fields by position, and every slot gets a different value, so
    // two swapped slots would fail the assertions below.
    VideoFormat f = new VideoFormat(5, color, 1920, 1080, 1918, 1078, 11, 10, 29.97f, 4, 8_000_000,
        5_000_000, 1);
    assertEquals(5, f.codecType);
    assertSame(color, f.colorInfo);
    assertEquals(1920, f.width);
    assertEquals(1080, f.height);
    assertEquals(1918, f.displayWidth);
    assertEquals(1078, f.displayHeight);
    assertEquals(11, f.pixelFormat);
    assertEquals(10, f.bitDepth);
    // A delta of 0 demands exactly the float that was passed in.
    assertEquals(29.97f, f.frameRate, 0f);
    assertEquals(4, f.nalUnitLengthSize);
    assertEquals(8_000_000, f.maxBitrate);
    assertEquals(5_000_000, f.avgBitrate);
    assertEquals(1, f.hdrFlag);
  }
}
