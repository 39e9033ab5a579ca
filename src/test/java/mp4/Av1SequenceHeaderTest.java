package mp4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import org.junit.Test;

public class Av1SequenceHeaderTest {

  /** Writes the fields of a sequence header, most significant bit first. */
  private static final class Bits {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private int current;
    private int count;

    Bits put(long value, int bits) {
      for (int i = bits - 1; i >= 0; i--) {
        current = (current << 1) | (int) ((value >> i) & 1);
        if (++count == 8) {
          out.write(current);
          current = 0;
          count = 0;
        }
      }
      return this;
    }

    CodecConfig config() {
      if (count > 0) {
        put(0, 8 - count);
      }
      return new CodecConfig(1, ByteBuffer.wrap(out.toByteArray()));
    }
  }

  /** The frame size fields that follow the operating points: 11-bit width and height. */
  private static void frameSize(Bits b) {
    b.put(10, 4).put(10, 4).put(1919, 11).put(1079, 11);
  }

  @Test
  public void parsesAMainProfileHeader() {
    Bits b = new Bits();
    b.put(0, 3).put(0, 1).put(0, 1); // profile 0, still_picture, reduced_still_picture_header
    b.put(0, 1).put(0, 1).put(0, 5); // timing info, initial display delay, one operating point
    b.put(0, 12).put(8, 5).put(0, 1); // idc, level 8 with its tier bit
    frameSize(b);
    b.put(0, 1).put(0b011, 3); // frame ids, 128x128, filter intra, intra edge
    b.put(0b1111, 4).put(1, 1).put(0b11, 2); // compound/warped/dual, order hint, jnt + ref mvs
    b.put(1, 1).put(1, 1).put(6, 3); // choose screen content tools, choose integer mv, hint bits
    b.put(0b111, 3); // superres, cdef, restoration
    b.put(0, 1).put(0, 1).put(1, 1).put(9, 8).put(16, 8).put(9, 8); // 8 bit, colour, BT.2020 PQ
    b.put(0, 1).put(2, 2).put(0, 1).put(0, 1); // range, chroma position, uv delta, film grain
    ByteBuffer data = b.config().data;

    Av1SequenceHeader h = new Av1SequenceHeader(new CodecConfig(1, data));

    assertEquals(0, h.seqProfile);
    assertFalse(h.reducedStillPicture);
    assertFalse(h.timingInfoPresent);
    assertFalse(h.decoderModelPresent);
    assertFalse(h.frameIdNumbersPresent);
    assertTrue(h.enableWarpedMotion);
    assertTrue(h.enableDualFilter);
    assertEquals(7, h.operatingPoint);
    assertFalse(h.highBitDepth);
    assertFalse(h.monochrome);
    assertEquals(9, h.colorPrimaries);
    assertEquals(16, h.transferCharacteristics);
    assertEquals(9, h.matrixCoefficients);
    assertTrue(h.subsamplingX && h.subsamplingY);
    assertEquals("the caller's buffer keeps its position", 0, data.position());
  }

  @Test
  public void rejectsConfigOfAnotherType() {
    CodecConfig other = new CodecConfig(2, ByteBuffer.wrap(new byte[16]));
    assertThrows(IllegalStateException.class, () -> new Av1SequenceHeader(other));
  }

  @Test
  public void reducedStillPictureSkipsTheOperatingPointsAndTools() {
    Bits b = new Bits();
    b.put(1, 3).put(1, 1).put(1, 1).put(12, 5); // profile 1, still, reduced, level
    frameSize(b);
    b.put(0b000, 3).put(0b000, 3); // tools; superres, cdef, restoration
    b.put(0, 1).put(0, 1).put(1, 1).put(0, 1); // 8 bit, no colour description, range, uv delta
    Av1SequenceHeader h = new Av1SequenceHeader(b.config());

    assertEquals(1, h.seqProfile);
    assertTrue(h.reducedStillPicture);
    assertFalse(h.timingInfoPresent);
    assertEquals(0, h.operatingPoint);
    assertTrue(h.enableWarpedMotion && h.enableDualFilter);
    assertFalse(h.monochrome);
    assertEquals(0, h.colorPrimaries);
    assertFalse(h.subsamplingX || h.subsamplingY);
  }

  @Test
  public void skipsTheTimingAndDecoderModelFieldsOfEachOperatingPoint() {
    Bits b = new Bits();
    b.put(2, 3).put(0, 1).put(0, 1); // profile 2
    b.put(1, 1).put(1001, 32).put(60000, 32); // timing info
    b.put(1, 1).put(0b00101, 5); // equal picture interval, uvlc with 2 leading zeros
    b.put(1, 1).put(9, 5).put(90000, 32).put(23, 5).put(15, 5); // decoder model, 10-bit delays
    b.put(1, 1).put(1, 5); // initial display delay present, two operating points
    b.put(0x101, 12).put(4, 5); // point 0: level 4, no tier bit
    b.put(1, 1).put(700, 10).put(300, 10).put(1, 1); // its decoder model: delays, low delay
    b.put(1, 1).put(3, 4); // its initial display delay
    b.put(0x102, 12).put(9, 5).put(1, 1); // point 1: level 9 with tier
    b.put(0, 1).put(0, 1); // no decoder model, no initial display delay
    frameSize(b);
    b.put(1, 1).put(5, 4).put(2, 3); // frame ids
    b.put(0, 3).put(0, 4).put(0, 1); // tools, compound/warped/dual, no order hint
    b.put(0, 1).put(0, 1); // screen content tools not chosen and not forced
    b.put(0, 3); // superres, cdef, restoration
    b.put(1, 1).put(1, 1).put(0, 1).put(0, 1); // high bit depth, twelve bit, mono, no description
    b.put(1, 1).put(1, 1).put(0, 1).put(0, 1).put(0, 1); // range, subsampling x then y, uv, grain
    Av1SequenceHeader h = new Av1SequenceHeader(b.config());

    assertEquals(2, h.seqProfile);
    assertTrue(h.timingInfoPresent);
    assertTrue(h.decoderModelPresent);
    assertTrue(h.frameIdNumbersPresent);
    assertFalse(h.enableWarpedMotion);
    assertTrue(h.enableDualFilter);
    assertEquals(0, h.operatingPoint);
    assertTrue(h.highBitDepth);
    assertFalse(h.monochrome);
    assertTrue(h.subsamplingX);
    assertFalse(h.subsamplingY);
  }

  @Test
  public void subsamplingFollowsMonochromeAndIdentityColour() {
    Bits mono = new Bits();
    mono.put(0, 3).put(1, 1).put(1, 1).put(0, 5);
    frameSize(mono);
    mono.put(0, 3).put(0, 3).put(0, 1).put(1, 1).put(0, 1).put(1, 1).put(0, 1); // mono, range
    Av1SequenceHeader m = new Av1SequenceHeader(mono.config());
    assertTrue(m.monochrome);
    assertTrue("a monochrome stream counts as 4:2:0", m.subsamplingX && m.subsamplingY);

    Bits srgb = new Bits();
    srgb.put(0, 3).put(1, 1).put(1, 1).put(0, 5);
    frameSize(srgb);
    srgb.put(0, 3).put(0, 3).put(0, 1).put(0, 1).put(1, 1).put(1, 8).put(13, 8).put(0, 8);
    srgb.put(0, 1).put(0, 1); // no range bit here: uv delta, film grain
    Av1SequenceHeader s = new Av1SequenceHeader(srgb.config());
    assertFalse(s.monochrome);
    assertEquals(13, s.transferCharacteristics);
    assertFalse(s.subsamplingX || s.subsamplingY);
  }
}
