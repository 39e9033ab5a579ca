package app.mediautil;

/**
 * Names shared by the media classes.
 */
public final class MediaConstants {
    public static final String TAG = "MediaLibrary";

    private MediaConstants() {
    }
}
