package app.trackselection;

/**
 * Constraints for choosing video tracks: the viewport (Integer.MAX_VALUE for no limit) and whether
 * the device may rotate to fit it.
 */
public final class SelectionParameters {
    public final int viewportWidth;
    public final int viewportHeight;
    public final boolean orientationMayChange;

    public SelectionParameters(int viewportWidth, int viewportHeight, boolean orientationMayChange) {
        this.viewportWidth = viewportWidth;
        this.viewportHeight = viewportHeight;
        this.orientationMayChange = orientationMayChange;
    }
}
