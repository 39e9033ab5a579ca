package app.executors;

import com.google.common.util.concurrent.MoreExecutors;

import java.util.concurrent.Executor;

/**
 * The executors the camera code runs its callbacks on.
 */
public final class ExecutorProvider {
    private ExecutorProvider() {
    }

    /** Runs a callback at once, on the thread that completes the future. */
    public static Executor callbackExecutor() {
        return MoreExecutors.directExecutor();
    }
}
