/*
 * Holds a side-loaded subtitle's location and markings as immutable fields copied from a
 * SubtitleConfigBuilder, and names the base-36 key of each field.
 */
package app.core2;

import android.net.Uri;

/**
 * A side-loaded subtitle track of a media item: where it is and how it is marked.
 */
public final class SubtitleConfig {
    /**
     * Each key is the base-36 text of its position, "0" through "6".
     */
    public static final String FIELD_URI = Integer.toString(0, 36);
    public static final String FIELD_MIME_TYPE = Integer.toString(1, 36);
    public static final String FIELD_LANGUAGE = Integer.toString(2, 36);
    public static final String FIELD_SELECTION_FLAGS = Integer.toString(3, 36);
    public static final String FIELD_ROLE_FLAGS = Integer.toString(4, 36);
    public static final String FIELD_LABEL = Integer.toString(5, 36);
    public static final String FIELD_ID = Integer.toString(6, 36);

    public final Uri uri;
    public final String mimeType;
    public final String language;
    public final int selectionFlags;
    public final int roleFlags;
    public final String label;
    public final String id;

    /**
     * Takes the builder's values at call time, so later changes to the builder do not reach this
     * config. Nothing is checked, so unset fields stay null or 0.
     */
    public SubtitleConfig(SubtitleConfigBuilder builder) {
        this.uri = builder.uri;
        this.mimeType = builder.mimeType;
        this.language = builder.language;
        this.selectionFlags = builder.selectionFlags;
        this.roleFlags = builder.roleFlags;
        this.label = builder.label;
        this.id = builder.id;
    }
}
