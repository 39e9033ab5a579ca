package app.session;

import android.util.Log;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

/**
 * Once the app's search is done, logs a search that failed or gave an error code (kind 1); its
 * results reach the browser when the app reports them.
 */
public final class SearchRunnable implements Runnable {
    public final SessionState session;
    public final ListenableFuture future;
    public final ControllerInfo controller;
    public final int kind;

    public SearchRunnable(SessionState session, ListenableFuture future, ControllerInfo controller, int kind) {
        this.session = session;
        this.future = future;
        this.controller = controller;
        this.kind = kind;
    }

    @Override
    public void run() {
        try {
            LibraryResult result = (LibraryResult) Futures.getDone(future);
            if (result != null && result.resultCode != 0) {
                Log.w("MediaLibrarySession", "onSearch gave error code " + result.resultCode);
            }
        } catch (ExecutionException | CancellationException e) {
            Log.w("MediaLibrarySession", "onSearch failed", e);
        }
    }
}
