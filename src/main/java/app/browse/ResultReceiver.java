package app.browse;

import java.util.List;

/**
 * Gets a remote browser's list of children; null when there is none to give.
 */
public interface ResultReceiver {
    void sendResult(List<?> items);
}
