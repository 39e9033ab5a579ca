/*
 * Immutable bag of video format values taken from a single constructor call. The constructor
 * assigns arguments by position rather than by matching names, so a caller must follow the
 * parameter order instead of the parameter names.
 */
package mp4;

import app.core2.ColorSpec;

public final class VideoFormat {

  public final int codecType;

  public final ColorSpec colorInfo;

  public final int pixelFormat;

  public final int bitDepth;

  public final int width;

  public final int height;

  public final int displayWidth;

  public final int displayHeight;

  public final float frameRate;

  public final int nalUnitLengthSize;

  public final int avgBitrate;

  public final int hdrFlag;

  public final int maxBitrate;

  public VideoFormat(int type, ColorSpec info, int entryCount, int pcmEncoding, int numChannels,
                     int resolutionRatio, int bytesPerSample, int channelCount, float frameRate,
                     int width, int height, int pcmEncoding2, int type1) {
    // Mapping: the 3rd argument goes to width, the 4th to height, the 5th and 6th to the display
    // size, the 7th and 8th to pixelFormat and bitDepth, the 10th to nalUnitLengthSize, the 11th
    // to maxBitrate, the 12th to avgBitrate and the 13th to hdrFlag.
    codecType = type;
    colorInfo = info;
    this.width = entryCount;
    this.height = pcmEncoding;
    displayWidth = numChannels;
    displayHeight = resolutionRatio;
    this.frameRate = frameRate;
    nalUnitLengthSize = width;
    maxBitrate = height;
    avgBitrate = pcmEncoding2;
    hdrFlag = type1;
    pixelFormat = bytesPerSample;
    bitDepth = channelCount;
  }
}
