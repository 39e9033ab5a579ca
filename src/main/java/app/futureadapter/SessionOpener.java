package app.futureadapter;

/**
 * Starts an operation that will complete the given completer; returns a tag for the operation.
 */
public interface SessionOpener {
    Object openSession(ResultCompleter completer) throws Exception;
}
