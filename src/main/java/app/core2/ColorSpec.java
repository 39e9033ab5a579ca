package app.core2;

/**
 * The colour of a video: colour space, range and transfer function, static HDR information and
 * the bit depths of luma and chroma. A value of -1 means not set.
 */
public final class ColorSpec {

  public static final String FIELD_COLOR_SPACE = Integer.toString(0, 36);
  public static final String FIELD_COLOR_RANGE = Integer.toString(1, 36);
  public static final String FIELD_COLOR_TRANSFER = Integer.toString(2, 36);
  public static final String FIELD_HDR_STATIC_INFO = Integer.toString(3, 36);
  public static final String FIELD_LUMA_BITDEPTH = Integer.toString(4, 36);
  public static final String FIELD_CHROMA_BITDEPTH = Integer.toString(5, 36);

  public final int colorSpace;
  public final int colorRange;
  public final int colorTransfer;
  public final byte[] hdrStaticInfo;
  public final int lumaBitdepth;
  public final int chromaBitdepth;

  public ColorSpec(int colorSpace, int colorRange, int colorTransfer, byte[] hdrStaticInfo,
                   int lumaBitdepth, int chromaBitdepth) {
    this.colorSpace = colorSpace;
    this.colorRange = colorRange;
    this.colorTransfer = colorTransfer;
    this.hdrStaticInfo = hdrStaticInfo;
    this.lumaBitdepth = lumaBitdepth;
    this.chromaBitdepth = chromaBitdepth;
  }
}
