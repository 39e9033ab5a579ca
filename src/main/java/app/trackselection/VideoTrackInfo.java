/*
 * Holds one video track's selection inputs as immutable fields. The constructor copies its
 * arguments and reads the track's format out of the group at trackIndex.
 */
package app.trackselection;

import app.core2.Format;
import app.core2.MediaTrackGroup;

/**
 * A video track as a candidate for selection.
 */
public final class VideoTrackInfo {
    public final int rendererIndex;
    public final MediaTrackGroup group;
    public final int trackIndex;
    public final Format format;
    public final SelectionParameters parameters;
    public final int formatSupport;
    public final String selectedAudioLanguage;
    public final int mixedMimeTypeAdaptationSupport;
    public final boolean isWithinMaxSize;

    public VideoTrackInfo(int rendererIndex, MediaTrackGroup group, int trackIndex, SelectionParameters parameters, int formatSupport,
            String selectedAudioLanguage, int mixedMimeTypeAdaptationSupport, boolean isWithinMaxSize) {
        this.rendererIndex = rendererIndex;
        this.group = group;
        this.trackIndex = trackIndex;
        // trackIndex must lie within group.formats, or this access throws. Replacing that array
        // slot later does not change this field.
        this.format = group.formats[trackIndex];
        this.parameters = parameters;
        this.formatSupport = formatSupport;
        this.selectedAudioLanguage = selectedAudioLanguage;
        this.mixedMimeTypeAdaptationSupport = mixedMimeTypeAdaptationSupport;
        this.isWithinMaxSize = isWithinMaxSize;
    }
}
