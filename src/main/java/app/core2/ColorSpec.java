package app.core2;

/**
 * The colour of a video: colour space, range and transfer function, static HDR information and
 * the bit depths of luma and chroma. A value of -1 means not set.
 */
public final class ColorSpec {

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
