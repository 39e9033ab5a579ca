/*
 * Stand-in for the completer that concurrent-futures' callback adapter hands to a resolver: it
 * settles the future once, with a value (null too), an error or a cancellation.
 */
package futures;

import com.google.common.util.concurrent.SettableFuture;

public final class Completer {
    private final SettableFuture<Object> future;

    public Completer(SettableFuture<Object> future) {
        this.future = future;
    }

    public boolean set(Object value) {
        return future.set(value);
    }

    public boolean setException(Throwable error) {
        return future.setException(error);
    }

    public boolean setCancelled() {
        return future.cancel(false);
    }
}
