/*
 * Converts a legacy browser's extras into LibraryParams, splitting the three standard flags out of
 * the bundle.
 */
package app.session;

import android.content.Context;
import android.os.Bundle;

/**
 * Reads a legacy browser's extras as library params.
 */
public final class LibraryUtils {
    static final String EXTRA_RECENT = "android.service.media.extra.RECENT";
    static final String EXTRA_OFFLINE = "android.service.media.extra.OFFLINE";
    static final String EXTRA_SUGGESTED = "android.service.media.extra.SUGGESTED";

    private LibraryUtils() {
    }

    /** Null for no extras; else the three flags, and the remaining extras. */
    public static LibraryParams toLibraryParams(Context context, Bundle extras) {
        if (extras == null) {
            return null;
        }
        // Works on a copy so removing keys leaves the caller's bundle intact.
        Bundle rest = new Bundle(extras);
        // Set so that custom parcelled values in the copy can be read.
        rest.setClassLoader(context.getClassLoader());
        // A missing key reads as false.
        boolean recent = rest.getBoolean(EXTRA_RECENT);
        boolean offline = rest.getBoolean(EXTRA_OFFLINE);
        boolean suggested = rest.getBoolean(EXTRA_SUGGESTED);
        // Removed so that extras carries only the remaining keys.
        rest.remove(EXTRA_RECENT);
        rest.remove(EXTRA_OFFLINE);
        rest.remove(EXTRA_SUGGESTED);
        return new LibraryParams(rest, recent, offline, suggested);
    }
}
