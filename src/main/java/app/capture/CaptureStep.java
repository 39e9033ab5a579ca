package app.capture;

/**
 * A resource a capture session holds while it is open (such as an output surface): acquire before
 * use, release after; a closed step can no longer be acquired.
 */
public class CaptureStep {
    public int useCount;
    public boolean closed;

    public synchronized void acquire() throws CaptureException {
        if (closed) {
            throw new CaptureException("Cannot begin use on a closed step");
        }
        useCount++;
    }

    public synchronized void release() {
        if (useCount == 0) {
            throw new IllegalStateException("Released more often than acquired");
        }
        useCount--;
    }
}
