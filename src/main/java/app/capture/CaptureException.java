package app.capture;

/**
 * A capture step could not be taken.
 */
public final class CaptureException extends Exception {
    public CaptureException(String message) {
        super(message);
    }
}
