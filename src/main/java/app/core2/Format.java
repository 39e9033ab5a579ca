/*
 * Holds one media format as public final fields taken from a FormatBuilder at construction, and
 * turns it into an Android Bundle through toBundle. The FIELD_* constants are the bundle keys,
 * each one a field's position written in base 36. toBundle writes each scalar under its key, nests
 * the labels as a list of small Bundles, spreads the initialization data over numbered keys and
 * nests the colour information in a Bundle of its own. Nothing is validated: unset values such as
 * -1 go into the bundle as they are.
 */
package app.core2;

import android.os.Bundle;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;

/**
 * A media format: what a track holds and how it is coded. A value of -1 (for sizes, rates and
 * counts) means not set. toBundle writes it under the FIELD_* keys that CodecDispatcher(11) reads.
 */
public final class Format {
    /**
     * Integer.toString(n, 36) writes n in base 36, so positions 0 to 9 are the digits themselves,
     * 10 is "a" and 35 is "z".
     */
    public static final String FIELD_ID = Integer.toString(0, 36);
    public static final String FIELD_LABEL = Integer.toString(1, 36);
    public static final String FIELD_LABELS = Integer.toString(2, 36);
    public static final String FIELD_LANGUAGE = Integer.toString(3, 36);
    public static final String FIELD_SELECTION_FLAGS = Integer.toString(4, 36);
    public static final String FIELD_ROLE_FLAGS = Integer.toString(5, 36);
    public static final String FIELD_SCALE_FACTOR = Integer.toString(6, 36);
    public static final String FIELD_AUXILIARY_TRACK_TYPE = Integer.toString(7, 36);
    public static final String FIELD_AVERAGE_BITRATE = Integer.toString(8, 36);
    public static final String FIELD_PEAK_BITRATE = Integer.toString(9, 36);
    public static final String FIELD_CODECS = Integer.toString(10, 36);
    public static final String FIELD_SUPPLEMENTAL_CODECS = Integer.toString(11, 36);
    public static final String FIELD_CONTAINER_MIME_TYPE = Integer.toString(12, 36);
    public static final String FIELD_SAMPLE_MIME_TYPE = Integer.toString(13, 36);
    public static final String FIELD_MAX_INPUT_SIZE = Integer.toString(14, 36);
    /**
     * This is not a key on its own: toBundle appends an underscore and an index to it, giving one
     * key per initialization data entry.
     */
    public static final String FIELD_INITIALIZATION_DATA = Integer.toString(15, 36);
    public static final String FIELD_DRM_INIT_DATA = Integer.toString(16, 36);
    public static final String FIELD_SUBSAMPLE_OFFSET_US = Integer.toString(17, 36);
    public static final String FIELD_WIDTH = Integer.toString(18, 36);
    public static final String FIELD_HEIGHT = Integer.toString(19, 36);
    public static final String FIELD_MAX_NUM_REORDER_SAMPLES = Integer.toString(20, 36);
    public static final String FIELD_DECODED_WIDTH = Integer.toString(21, 36);
    public static final String FIELD_DECODED_HEIGHT = Integer.toString(22, 36);
    public static final String FIELD_FRAME_RATE = Integer.toString(23, 36);
    public static final String FIELD_ROTATION_DEGREES = Integer.toString(24, 36);
    public static final String FIELD_HAS_PREROLL_SAMPLES = Integer.toString(25, 36);
    public static final String FIELD_PIXEL_WIDTH_HEIGHT_RATIO = Integer.toString(26, 36);
    public static final String FIELD_PROJECTION_DATA = Integer.toString(27, 36);
    public static final String FIELD_STEREO_MODE = Integer.toString(28, 36);
    public static final String FIELD_MAX_SUB_LAYERS = Integer.toString(29, 36);
    /**
     * Names a nested Bundle whose keys are ColorSpec's own FIELD_* constants, not this class's.
     */
    public static final String FIELD_COLOR_INFO = Integer.toString(30, 36);
    public static final String FIELD_CHANNEL_COUNT = Integer.toString(31, 36);
    public static final String FIELD_CUE_REPLACEMENT_BEHAVIOR = Integer.toString(32, 36);
    public static final String FIELD_SAMPLE_RATE = Integer.toString(33, 36);
    public static final String FIELD_PCM_ENCODING = Integer.toString(34, 36);
    public static final String FIELD_ENCODER_DELAY = Integer.toString(35, 36);
    /**
     * 36 is the first two-character key, "10", which stays distinct from "1" and "0", so no two
     * keys in positions 0 to 40 collide.
     */
    public static final String FIELD_ENCODER_PADDING = Integer.toString(36, 36);
    public static final String FIELD_ACCESSIBILITY_CHANNEL = Integer.toString(37, 36);
    public static final String FIELD_TILE_COUNT_HORIZONTAL = Integer.toString(38, 36);
    public static final String FIELD_TILE_COUNT_VERTICAL = Integer.toString(39, 36);
    /**
     * 40 gives "14", the last key. A new field needs a new position here and a matching put in
     * toBundle.
     */
    public static final String FIELD_CRYPTO_TYPE = Integer.toString(40, 36);

    /** A format with every field unset. */
    public static final Format DEFAULT = new Format(new FormatBuilder());

    public final String id;
    public final String label;
    public final ImmutableList<LabelText> labels;
    public final String language;
    public final int selectionFlags;
    public final int roleFlags;
    public final float scaleFactor;
    public final int auxiliaryTrackType;
    public final int averageBitrate;
    public final int peakBitrate;
    public final String codecs;
    public final String supplementalCodecs;
    public final String containerMimeType;
    public final String sampleMimeType;
    public final int maxInputSize;
    public final List<byte[]> initializationData;
    public final DrmData drmInitData;
    /**
     * This is the only long field. toBundle writes it with putLong, so it must be read back as a
     * long.
     */
    public final long subsampleOffsetUs;
    public final int width;
    public final int height;
    public final int maxNumReorderSamples;
    public final int decodedWidth;
    public final int decodedHeight;
    public final float frameRate;
    public final int rotationDegrees;
    public final boolean hasPrerollSamples;
    public final float pixelWidthHeightRatio;
    public final byte[] projectionData;
    public final int stereoMode;
    public final int maxSubLayers;
    public final ColorSpec colorInfo;
    public final int channelCount;
    public final int cueReplacementBehavior;
    public final int sampleRate;
    public final int pcmEncoding;
    public final int encoderDelay;
    public final int encoderPadding;
    public final int accessibilityChannel;
    public final int tileCountHorizontal;
    public final int tileCountVertical;
    public final int cryptoType;

    /**
     * Each builder value is taken by reference: the labels, the initialization data list and the
     * byte arrays are the builder's own objects, so changing them after construction also changes
     * this format. No value is checked or defaulted here.
     */
    public Format(FormatBuilder builder) {
        this.id = builder.id;
        this.label = builder.label;
        this.labels = builder.labels;
        this.language = builder.language;
        this.selectionFlags = builder.selectionFlags;
        this.roleFlags = builder.roleFlags;
        this.scaleFactor = builder.scaleFactor;
        this.auxiliaryTrackType = builder.auxiliaryTrackType;
        this.averageBitrate = builder.averageBitrate;
        this.peakBitrate = builder.peakBitrate;
        this.codecs = builder.codecs;
        this.supplementalCodecs = builder.supplementalCodecs;
        this.containerMimeType = builder.containerMimeType;
        this.sampleMimeType = builder.sampleMimeType;
        this.maxInputSize = builder.maxInputSize;
        this.initializationData = builder.initializationData;
        this.drmInitData = builder.drmInitData;
        this.subsampleOffsetUs = builder.subsampleOffsetUs;
        this.width = builder.width;
        this.height = builder.height;
        this.maxNumReorderSamples = builder.maxNumReorderSamples;
        this.decodedWidth = builder.decodedWidth;
        this.decodedHeight = builder.decodedHeight;
        this.frameRate = builder.frameRate;
        this.rotationDegrees = builder.rotationDegrees;
        this.hasPrerollSamples = builder.hasPrerollSamples;
        this.pixelWidthHeightRatio = builder.pixelWidthHeightRatio;
        this.projectionData = builder.projectionData;
        this.stereoMode = builder.stereoMode;
        this.maxSubLayers = builder.maxSubLayers;
        this.colorInfo = builder.colorInfo;
        this.channelCount = builder.channelCount;
        this.cueReplacementBehavior = builder.cueReplacementBehavior;
        this.sampleRate = builder.sampleRate;
        this.pcmEncoding = builder.pcmEncoding;
        this.encoderDelay = builder.encoderDelay;
        this.encoderPadding = builder.encoderPadding;
        this.accessibilityChannel = builder.accessibilityChannel;
        this.tileCountHorizontal = builder.tileCountHorizontal;
        this.tileCountVertical = builder.tileCountVertical;
        this.cryptoType = builder.cryptoType;
    }

    /**
     * Builds a new Bundle on each call and writes every field even when it is unset, except the
     * colour information, which is left out when null. For a format with width 1920 and height -1,
     * the bundle holds "i" mapped to 1920 and "j" mapped to -1.
     */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString(FIELD_ID, id);
        bundle.putString(FIELD_LABEL, label);
        // Each label becomes a small Bundle under LabelText's keys, so the list holds Bundles
        // rather than LabelText objects; a null labels list throws a NullPointerException at the
        // loop.
        ArrayList<Bundle> labelBundles = new ArrayList<>();
        for (LabelText text : labels) {
            Bundle labelBundle = new Bundle();
            labelBundle.putString(LabelText.FIELD_LANGUAGE, text.language);
            labelBundle.putString(LabelText.FIELD_VALUE, text.value);
            labelBundles.add(labelBundle);
        }
        // A Bundle is itself Parcelable, so the list of label Bundles fits putParcelableArrayList.
        bundle.putParcelableArrayList(FIELD_LABELS, labelBundles);
        bundle.putString(FIELD_LANGUAGE, language);
        bundle.putInt(FIELD_SELECTION_FLAGS, selectionFlags);
        bundle.putInt(FIELD_ROLE_FLAGS, roleFlags);
        bundle.putFloat(FIELD_SCALE_FACTOR, scaleFactor);
        bundle.putInt(FIELD_AUXILIARY_TRACK_TYPE, auxiliaryTrackType);
        bundle.putInt(FIELD_AVERAGE_BITRATE, averageBitrate);
        bundle.putInt(FIELD_PEAK_BITRATE, peakBitrate);
        bundle.putString(FIELD_CODECS, codecs);
        bundle.putString(FIELD_SUPPLEMENTAL_CODECS, supplementalCodecs);
        bundle.putString(FIELD_CONTAINER_MIME_TYPE, containerMimeType);
        bundle.putString(FIELD_SAMPLE_MIME_TYPE, sampleMimeType);
        bundle.putInt(FIELD_MAX_INPUT_SIZE, maxInputSize);
        // Entry i goes under "f_" plus i in base 36: three entries give "f_0", "f_1" and "f_2",
        // and an eleventh gives "f_a". No count is written, so the number of entries shows only in
        // which indexed keys exist, and an empty list writes no key at all.
        for (int i = 0; i < initializationData.size(); i++) {
            bundle.putByteArray(FIELD_INITIALIZATION_DATA + "_" + Integer.toString(i, 36), initializationData.get(i));
        }
        // DrmData parcels only its scheme type, so that is all the DRM data the bundle carries.
        bundle.putParcelable(FIELD_DRM_INIT_DATA, drmInitData);
        bundle.putLong(FIELD_SUBSAMPLE_OFFSET_US, subsampleOffsetUs);
        bundle.putInt(FIELD_WIDTH, width);
        bundle.putInt(FIELD_HEIGHT, height);
        bundle.putInt(FIELD_MAX_NUM_REORDER_SAMPLES, maxNumReorderSamples);
        bundle.putInt(FIELD_DECODED_WIDTH, decodedWidth);
        bundle.putInt(FIELD_DECODED_HEIGHT, decodedHeight);
        bundle.putFloat(FIELD_FRAME_RATE, frameRate);
        bundle.putInt(FIELD_ROTATION_DEGREES, rotationDegrees);
        bundle.putBoolean(FIELD_HAS_PREROLL_SAMPLES, hasPrerollSamples);
        bundle.putFloat(FIELD_PIXEL_WIDTH_HEIGHT_RATIO, pixelWidthHeightRatio);
        // The array is stored as given, with no copy; a null projection is stored as a null value
        // under "r".
        bundle.putByteArray(FIELD_PROJECTION_DATA, projectionData);
        bundle.putInt(FIELD_STEREO_MODE, stereoMode);
        bundle.putInt(FIELD_MAX_SUB_LAYERS, maxSubLayers);
        // Unlike the other fields, the colour information is skipped when null, so key "u" is
        // missing from the bundle rather than present with a null value.
        if (colorInfo != null) {
            Bundle color = new Bundle();
            // The inner keys are ColorSpec's "0" to "5", which would clash with FIELD_ID and the
            // other low keys at the top level; the nested Bundle keeps them apart.
            color.putInt(ColorSpec.FIELD_COLOR_SPACE, colorInfo.colorSpace);
            color.putInt(ColorSpec.FIELD_COLOR_RANGE, colorInfo.colorRange);
            color.putInt(ColorSpec.FIELD_COLOR_TRANSFER, colorInfo.colorTransfer);
            color.putByteArray(ColorSpec.FIELD_HDR_STATIC_INFO, colorInfo.hdrStaticInfo);
            color.putInt(ColorSpec.FIELD_LUMA_BITDEPTH, colorInfo.lumaBitdepth);
            color.putInt(ColorSpec.FIELD_CHROMA_BITDEPTH, colorInfo.chromaBitdepth);
            bundle.putBundle(FIELD_COLOR_INFO, color);
        }
        bundle.putInt(FIELD_CHANNEL_COUNT, channelCount);
        bundle.putInt(FIELD_CUE_REPLACEMENT_BEHAVIOR, cueReplacementBehavior);
        bundle.putInt(FIELD_SAMPLE_RATE, sampleRate);
        bundle.putInt(FIELD_PCM_ENCODING, pcmEncoding);
        bundle.putInt(FIELD_ENCODER_DELAY, encoderDelay);
        bundle.putInt(FIELD_ENCODER_PADDING, encoderPadding);
        bundle.putInt(FIELD_ACCESSIBILITY_CHANNEL, accessibilityChannel);
        bundle.putInt(FIELD_TILE_COUNT_HORIZONTAL, tileCountHorizontal);
        bundle.putInt(FIELD_TILE_COUNT_VERTICAL, tileCountVertical);
        // Put order does not matter, because a Bundle is keyed by name and not by position.
        bundle.putInt(FIELD_CRYPTO_TYPE, cryptoType);
        return bundle;
    }
}
