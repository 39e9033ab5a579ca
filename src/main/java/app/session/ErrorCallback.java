/*
 * Adapts a session to Executor: each command goes to postOrRun, so it runs at once on the
 * session's thread or is posted there.
 */
package app.session;

import java.util.concurrent.Executor;

/**
 * Runs a session's listeners on its thread (kind 0).
 */
public final class ErrorCallback implements Executor {
    public final SessionState session;
    public final int kind;

    public ErrorCallback(SessionState session, int kind) {
        this.session = session;
        this.kind = kind;
    }

    @Override
    public void execute(Runnable command) {
        session.postOrRun(command);
    }
}
