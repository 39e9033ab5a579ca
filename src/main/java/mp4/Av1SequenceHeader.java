/*
 * Parses an AV1 sequence header from a codec config by reading its bit fields in stream order with
 * a BitReader. Fields the class does not keep are skipped by bit count. Each final field is
 * assigned on every branch, so the order of reads decides which bits land where. Nothing is read
 * after the last byte alignment.
 */
package mp4;

import java.nio.ByteBuffer;

import app.dispatch4.Assertions;
import bitstream.BitReader;

/**
 * A simple AV1 sequence header parser.
 */
public final class Av1SequenceHeader {

  public final int seqProfile;

  public final boolean reducedStillPicture;

  public final boolean timingInfoPresent;

  public final boolean decoderModelPresent;

  public final boolean frameIdNumbersPresent;

  public final boolean enableDualFilter;

  public final boolean enableWarpedMotion;

  public final int operatingPoint;

  public final boolean highBitDepth;

  public final boolean monochrome;

  public final byte colorPrimaries;

  public final byte transferCharacteristics;

  public final byte matrixCoefficients;

  public final boolean subsamplingX;

  public final boolean subsamplingY;

  public Av1SequenceHeader(CodecConfig data) {
    final int i = data.type;
    final ByteBuffer sampleData = data.data;
    // Only a config of type 1 is accepted; any other type fails this state check before anything
    // is read.
    Assertions.checkState(i == 1);
    // read data bits and calculate
    int remaining = sampleData.remaining();
    byte[] byteArray = new byte[remaining];
    // The read-only view has its own position, so copying out the bytes leaves the caller's buffer
    // position unchanged.
    sampleData.asReadOnlyBuffer().get(byteArray);

    BitReader data1 = new BitReader(byteArray, remaining);
    seqProfile = data1.readBits(3);
    data1.byteAlign();
    int bufferDelayLength = 0;
    // The still-picture flag selects the short path: it forces the timing and decoder-model flags
    // to false and skips just 5 bits.
    if (reducedStillPicture = data1.readBit()) {
      timingInfoPresent = false;
      decoderModelPresent = false;
      data1.readBits(5);
    } else {
      if (data1.readBit()) {
        data1.skipBits(64);

        if (data1.readBit()) {
          // Counts zero bits up to the first one bit and then skips that many more; for example,
          // 0001 skips 3 further bits. A run of 32 or more zeros skips nothing extra.
          int numLeadingZeros = 0;
          while (!data1.readBit()) {
            numLeadingZeros++;
          }
          if (numLeadingZeros < 32) {
            data1.skipBits(numLeadingZeros);
          }
        }

        if (timingInfoPresent = data1.readBit()) {
          // Ranges from 1 to 32. A 5-bit value of 4 gives 5, so the skip below covers 2*5+1 = 11
          // bits.
          bufferDelayLength = data1.readBits(5) + 1;
          data1.skipBits(42);
        }

      } else {
        timingInfoPresent = false;
      }

      decoderModelPresent = data1.readBit();
      final int operatingPoints = data1.readBits(5);
      // Because the test is <=, a 5-bit count of 0 still runs once, and the loop runs 1 to 32
      // times.
      for (int i1 = 0; i1 <= operatingPoints; i1++) {
        data1.skipBits(12);
        if (i1 == 0) {
          if (data1.readBits(5) > 7) {
            data1.readBit();
          }
        } else if (data1.readBits(5) > 7) {
          data1.byteAlign();
        }

        // operating_parameters_info: two buffer delays and the low-delay flag.
        if (timingInfoPresent && data1.readBit()) {
          data1.skipBits(2 * bufferDelayLength + 1);
        }

        if (decoderModelPresent && data1.readBit()) {
          if (i1 == 0)
            data1.readBits(4);
          else
            data1.skipBits(4);
        }
      }
    }

    // Each 4-bit value plus one gives a field width of 1 to 16 bits, and those widths are then
    // skipped.
    final int sizeMinus1 = data1.readBits(4);
    final int sizeMinus1b = data1.readBits(4);
    data1.skipBits(sizeMinus1 + 1);
    data1.skipBits(sizeMinus1b + 1);

    if (!reducedStillPicture) {
      frameIdNumbersPresent = data1.readBit();
    } else {
      frameIdNumbersPresent = false;
    }

    if (frameIdNumbersPresent) {
      data1.skipBits(4);
      data1.skipBits(3);
    }

    data1.skipBits(3);

    if (reducedStillPicture) {
      operatingPoint = 0;
      enableDualFilter = true;
      enableWarpedMotion = true;
    } else {
      data1.skipBits(4);

      final boolean enableOrderHint = data1.readBit();
      if (enableOrderHint) {
        data1.skipBits(2);
      }

      // If the first bit is set the flag is true; otherwise the next bit decides it.
      if (data1.readBit()) {
        enableWarpedMotion = true;
      } else {
        enableWarpedMotion = data1.readBit();
      }

      if (enableWarpedMotion) {
        if (data1.readBit()) {
          enableDualFilter = true;
        } else {
          enableDualFilter = data1.readBit();
        }
      } else {
        enableDualFilter = true;
      }

      if (!enableOrderHint) {
        operatingPoint = 0;
      } else {
        // With order hint enabled this holds 1 to 8 (a 3-bit value plus one); without it, it is 0.
        operatingPoint = data1.readBits(3) + 1;
      }
    }

    data1.skipBits(3);
    final boolean lowBitDepth = data1.readBit();

    if (seqProfile == 2 && lowBitDepth) {
      highBitDepth = data1.readBit();
    } else {
      highBitDepth = false;
    }

    if (seqProfile != 1) {
      monochrome = data1.readBit();
    } else {
      monochrome = false;
    }

    // The byte casts make values above 127 negative. The 1/13/0 test below only uses small values,
    // so it is unaffected.
    if (data1.readBit()) {
      colorPrimaries = (byte) data1.readBits(8);
      transferCharacteristics = (byte) data1.readBits(8);
      matrixCoefficients = (byte) data1.readBits(8);
    } else {
      colorPrimaries = 0;
      transferCharacteristics = 0;
      matrixCoefficients = 0;
    }

    // Monochrome sets both subsampling flags true. The exact triple 1/13/0 sets both false without
    // aligning. Any other input aligns first and then lets the profile decide.
    if (monochrome) {
      data1.byteAlign();
      subsamplingY = true;
      subsamplingX = true;
    } else if (colorPrimaries == 1 && transferCharacteristics == 13 && matrixCoefficients == 0) {
      subsamplingY = false;
      subsamplingX = false;
    } else {
      data1.byteAlign();
      if (seqProfile == 0) {
        subsamplingX = true;
        subsamplingY = true;
      } else if (seqProfile == 1) {
        subsamplingY = false;
        subsamplingX = false;
      } else {
        if (highBitDepth) {
          if (subsamplingX = data1.readBit()) {
            subsamplingY = data1.readBit();
          } else {
            subsamplingY = false;
          }
        } else {
          subsamplingY = false;
          subsamplingX = true;
        }
      }

      // These 2 extra bits are read only when both subsampling flags are true.
      if (subsamplingX && subsamplingY) {
        data1.readBits(2);
      }
    }
    data1.byteAlign();
  }
}
