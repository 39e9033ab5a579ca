package app.session;

import android.os.Bundle;

/**
 * The answer to a custom command: 0 for success, a negative code for an error, and extras.
 */
public final class SessionResult {
    public final int resultCode;
    public final Bundle extras;

    public SessionResult(int resultCode, Bundle extras) {
        this.resultCode = resultCode;
        this.extras = extras;
    }
}
