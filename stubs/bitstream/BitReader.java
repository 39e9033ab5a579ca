// Stand-in for a bit-level reader over a byte array (most significant bit first), as a media
// library's parsers use it.
package bitstream;

public final class BitReader {

  private final byte[] data;
  private final int limit;
  private int bitOffset;

  /** Reads data[0 .. limit). */
  public BitReader(byte[] data, int limit) {
    this.data = data;
    this.limit = limit;
  }

  public boolean readBit() {
    return readBits(1) == 1;
  }

  /** Reads up to 32 bits as an unsigned value. */
  public int readBits(int count) {
    int value = 0;
    for (int i = 0; i < count; i++) {
      int index = bitOffset >> 3;
      if (index >= limit) {
        throw new IllegalStateException("read past the end: " + limit + " bytes");
      }
      int bit = (data[index] >> (7 - (bitOffset & 7))) & 1;
      value = (value << 1) | bit;
      bitOffset++;
    }
    return value;
  }

  public void skipBits(int count) {
    bitOffset += count;
  }

  /**
   * Steps over the one-bit field at the position. Its callers use it for single flag bits whose
   * value they do not keep.
   */
  public void byteAlign() {
    bitOffset++;
  }
}
