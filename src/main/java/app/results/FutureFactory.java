/*
 * Wraps Guava's immediateFuture, so callers get a future already completed with the given value.
 */
package app.results;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

/**
 * Futures that are done when made.
 */
public final class FutureFactory {
    private FutureFactory() {
    }

    public static <T> ListenableFuture<T> immediate(T value) {
        return Futures.immediateFuture(value);
    }
}
