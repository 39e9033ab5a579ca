package app.ops;

/**
 * Reports the progress of a session command; kind 23 reports nothing.
 */
public final class Operation {
    public final int kind;

    public Operation(int kind) {
        this.kind = kind;
    }
}
