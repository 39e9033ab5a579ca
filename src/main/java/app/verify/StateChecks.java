/*
 * A single static check that throws IllegalStateException with the given message when its
 * condition is false.
 */
package app.verify;

/**
 * Checks of an object's state.
 */
public final class StateChecks {
    private StateChecks() {
    }

    public static void check(String message, boolean expression) {
        if (!expression) {
            throw new IllegalStateException(message);
        }
    }
}
