package app.callbacks;

/**
 * A call a controller is waiting on; kind 23 is a search.
 */
public final class ResultCodeCompanion {
    public final int kind;

    public ResultCodeCompanion(int kind) {
        this.kind = kind;
    }
}
