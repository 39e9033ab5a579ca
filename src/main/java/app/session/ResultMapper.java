package app.session;

import com.google.common.util.concurrent.AsyncFunction;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

/**
 * Turns a library result into what a legacy browser gets (kind 1: the list of children), null
 * for an error.
 */
public final class ResultMapper implements AsyncFunction<LibraryResult, Object> {
    public final MediaSessionStub stub;
    public final int kind;

    public ResultMapper(MediaSessionStub stub, int kind) {
        this.stub = stub;
        this.kind = kind;
    }

    @Override
    public ListenableFuture<Object> apply(LibraryResult result) {
        return Futures.immediateFuture(result == null || result.resultCode != 0 ? null : result.value);
    }
}
