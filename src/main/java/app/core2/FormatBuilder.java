/*
 * Holds every field of a Format under construction as a public mutable field, each starting at its
 * not-set value, so callers can assign fields directly or chain setFrameRate.
 */
package app.core2;

import com.google.common.collect.ImmutableList;

import java.util.Collections;
import java.util.List;

/**
 * The fields of a Format being assembled; each starts at its "not set" value.
 */
public final class FormatBuilder {
    public String id = null;
    public String label = null;
    public ImmutableList<LabelText> labels = ImmutableList.of();
    public String language = null;
    public int selectionFlags = 0;
    public int roleFlags = 0;
    /**
     * Unlike the sizes and counts, scale factors start at 1 rather than -1.
     */
    public float scaleFactor = 1f;
    public int auxiliaryTrackType = 0;
    /**
     * Bitrates, sizes, dimensions and counts use -1 for not set, which keeps a real zero apart
     * from an absent value.
     */
    public int averageBitrate = -1;
    public int peakBitrate = -1;
    public String codecs = null;
    public String supplementalCodecs = null;
    public String containerMimeType = null;
    public String sampleMimeType = null;
    public int maxInputSize = -1;
    /**
     * Starts as an immutable empty list, so assign a new list here instead of adding to this one.
     */
    public List<byte[]> initializationData = Collections.emptyList();
    public DrmData drmInitData = null;
    /**
     * Not set is Long.MAX_VALUE here, not -1.
     */
    public long subsampleOffsetUs = Long.MAX_VALUE;
    public int width = -1;
    public int height = -1;
    public int maxNumReorderSamples = -1;
    public int decodedWidth = -1;
    public int decodedHeight = -1;
    public float frameRate = -1f;
    public int rotationDegrees = 0;
    public boolean hasPrerollSamples = false;
    public float pixelWidthHeightRatio = 1f;
    public byte[] projectionData = null;
    public int stereoMode = -1;
    public int maxSubLayers = -1;
    public ColorSpec colorInfo = null;
    public int channelCount = -1;
    public int cueReplacementBehavior = 1;
    public int sampleRate = -1;
    public int pcmEncoding = -1;
    public int encoderDelay = 0;
    public int encoderPadding = 0;
    public int accessibilityChannel = -1;
    public int tileCountHorizontal = -1;
    public int tileCountVertical = -1;
    public int cryptoType = 0;

    /**
     * Stores the rate as given, with no check, and returns this builder so calls can be chained.
     */
    public FormatBuilder setFrameRate(float frameRate) {
        this.frameRate = frameRate;
        return this;
    }
}
