package app.session;

import android.os.Bundle;

/**
 * What a browser asks of a library call: recent, offline or suggested items, and other extras.
 */
public final class LibraryParams {
    public final Bundle extras;
    public final boolean isRecent;
    public final boolean isOffline;
    public final boolean isSuggested;

    public LibraryParams(Bundle extras, boolean isRecent, boolean isOffline, boolean isSuggested) {
        this.extras = extras;
        this.isRecent = isRecent;
        this.isOffline = isOffline;
        this.isSuggested = isSuggested;
    }
}
