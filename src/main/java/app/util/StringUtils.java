package app.util;

import app.futureadapter.ResultCompleter;
import app.futureadapter.SessionOpener;

import com.google.common.util.concurrent.ListenableFuture;

/**
 * Turns a callback-style operation into a future.
 */
public final class StringUtils {
    private StringUtils() {
    }

    /** The future the opener's completer completes; it fails at once if the opener throws. */
    public static ListenableFuture<Object> toFuture(SessionOpener opener) {
        ResultCompleter completer = new ResultCompleter();
        try {
            completer.tag = opener.openSession(completer);
        } catch (Exception e) {
            completer.setException(e);
        }
        return completer.future;
    }
}
