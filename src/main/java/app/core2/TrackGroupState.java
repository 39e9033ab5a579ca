package app.core2;

/**
 * A track group as the player sees it: each track's support level and whether it is selected,
 * and whether the group can switch tracks adaptively.
 */
public final class TrackGroupState {
    public static final String FIELD_TRACK_GROUP = Integer.toString(0, 36);
    public static final String FIELD_TRACK_SUPPORT = Integer.toString(1, 36);
    public static final String FIELD_TRACK_SELECTED = Integer.toString(2, 36);
    public static final String FIELD_ADAPTIVE_SUPPORTED = Integer.toString(3, 36);

    public final MediaTrackGroup trackGroup;
    public final boolean adaptiveSupported;
    public final int[] trackSupport;
    public final boolean[] trackSelected;

    public TrackGroupState(MediaTrackGroup trackGroup, boolean adaptiveSupported, int[] trackSupport, boolean[] trackSelected) {
        this.trackGroup = trackGroup;
        this.adaptiveSupported = adaptiveSupported;
        this.trackSupport = trackSupport;
        this.trackSelected = trackSelected;
    }
}
