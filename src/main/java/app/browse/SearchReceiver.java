package app.browse;

import java.util.List;

/**
 * Gets a remote browser's search results; null when the search cannot run.
 */
public interface SearchReceiver {
    void sendResult(List<?> items);
}
