package app.browse;

import android.os.Bundle;

/**
 * Gets the answer to a remote browser's custom action.
 */
public interface ItemReceiver {
    void sendResult(Bundle result);

    void sendError();
}
