package app.camerafutures;

import com.google.common.util.concurrent.AbstractFuture;

/**
 * A future that has already failed with the given error.
 */
public final class FailedFuture extends AbstractFuture<Object> {
    public FailedFuture(Throwable error, int kind) {
        setException(error);
    }
}
