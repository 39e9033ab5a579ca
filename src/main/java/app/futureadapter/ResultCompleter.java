package app.futureadapter;

import com.google.common.util.concurrent.SettableFuture;

/**
 * Completes the future a SessionOpener was handed; tag names the operation for messages.
 */
public final class ResultCompleter {
    public final SettableFuture<Object> future = SettableFuture.create();
    public Object tag;

    public boolean set(Object value) {
        return future.set(value);
    }

    public boolean setException(Throwable error) {
        return future.setException(error);
    }
}
