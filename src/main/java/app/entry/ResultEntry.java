package app.entry;

/**
 * A finished call's result.
 */
public final class ResultEntry {
    public final Object result;

    public ResultEntry(Object result) {
        this.result = result;
    }
}
