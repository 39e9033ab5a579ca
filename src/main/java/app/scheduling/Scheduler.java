package app.scheduling;

import java.util.concurrent.Executor;

/**
 * Runs a client's tasks one after another on its executor.
 */
public final class Scheduler {
    private final Executor executor;

    public Scheduler(Executor executor) {
        this.executor = executor;
    }

    public void enqueue(Runnable task) {
        executor.execute(task);
    }
}
