package app.session;

/**
 * The channel a session calls a controller back on.
 */
public interface ControllerBinder {
}
