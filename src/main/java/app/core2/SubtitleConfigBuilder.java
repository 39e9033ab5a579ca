package app.core2;

import android.net.Uri;

/**
 * The fields of a SubtitleConfig being assembled.
 */
public final class SubtitleConfigBuilder {
    public Uri uri;
    public String mimeType;
    public String language;
    public int selectionFlags;
    public int roleFlags;
    public String label;
    public String id;
}
