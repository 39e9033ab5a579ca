package mp4;

import java.nio.ByteBuffer;

/**
 * Codec configuration data of a track, with the type of the record it holds.
 */
public final class CodecConfig {

  public final int type;
  public final ByteBuffer data;

  public CodecConfig(int type, ByteBuffer data) {
    this.type = type;
    this.data = data;
  }
}
