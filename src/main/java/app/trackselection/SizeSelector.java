package app.trackselection;

import app.core2.MediaTrackGroup;

import com.google.common.collect.ImmutableList;

/**
 * Describes each track of a group for one renderer, marking which fit the size constraints.
 */
public interface SizeSelector {
    ImmutableList selectSizes(int rendererIndex, MediaTrackGroup group, int[] formatSupport);
}
