/*
 * Completes a legacy browser's children request once the mapped future is done. It must run only
 * after completion, since Guava's getDone throws IllegalStateException on a pending future.
 */
package app.session;

import app.browse.ResultReceiver;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

/**
 * Once the mapped future is done, gives its list to the browser (kind 1); null if it failed.
 */
public final class ResultRunnable implements Runnable {
    public final ListenableFuture future;
    public final ResultReceiver receiver;
    public final int kind;

    public ResultRunnable(ListenableFuture future, ResultReceiver receiver, int kind) {
        this.future = future;
        this.receiver = receiver;
        this.kind = kind;
    }

    @Override
    public void run() {
        List<?> items;
        try {
            // The mapped value is a list or null; ResultMapper already gives null for an error
            // result.
            items = (List<?>) Futures.getDone(future);
        } catch (ExecutionException | CancellationException e) {
            // A failure or cancel also gives null, so the browser cannot tell it from an error
            // result.
            items = null;
        }
        receiver.sendResult(items);
    }
}
