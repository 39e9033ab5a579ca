package app.tasks;

/**
 * An operation that waits for a success; complete() marks it done.
 */
public class PendingOperation {
    public volatile boolean completed;

    public void complete() {
        completed = true;
    }
}
