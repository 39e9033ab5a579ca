package app.session;

import android.os.SystemClock;

/**
 * The result of a library call: 0 for success or a negative error code, when it completed, the
 * params it ran with, and its value (an item or a list of them; null for none or an error).
 */
public final class LibraryResult {
    public static final int VALUE_TYPE_VOID = 1;
    public static final int VALUE_TYPE_ERROR = 4;

    public final int resultCode;
    public final long completionTimeMs;
    public final LibraryParams params;
    public final Object value;
    public final Object error;
    public final int valueType;

    public LibraryResult(int resultCode, long completionTimeMs, LibraryParams params, Object value, Object error, int valueType) {
        this.resultCode = resultCode;
        this.completionTimeMs = completionTimeMs;
        this.params = params;
        this.value = value;
        this.error = error;
        this.valueType = valueType;
    }

    public static LibraryResult ofError(int errorCode) {
        return new LibraryResult(errorCode, SystemClock.elapsedRealtime(), null, null, null, VALUE_TYPE_ERROR);
    }
}
