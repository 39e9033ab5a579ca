package app.session;

import app.browse.ItemReceiver;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

/**
 * Once a custom command's future is done, answers the browser (kind 2): its extras on success,
 * an error for an error code, a failure or a cancel.
 */
public final class FutureRunnable implements Runnable {
    public final int kind;
    public final ListenableFuture future;
    public final ItemReceiver receiver;

    public FutureRunnable(int kind, ListenableFuture future, ItemReceiver receiver) {
        this.kind = kind;
        this.future = future;
        this.receiver = receiver;
    }

    @Override
    public void run() {
        SessionResult result;
        try {
            result = (SessionResult) Futures.getDone(future);
        } catch (ExecutionException | CancellationException e) {
            receiver.sendError();
            return;
        }
        if (result != null && result.resultCode == 0) {
            receiver.sendResult(result.extras);
        } else {
            receiver.sendError();
        }
    }
}
