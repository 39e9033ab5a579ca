package app.session;

/**
 * The channel a session calls a controller back on.
 */
public interface ControllerBinder {
    /** The children of a parent the controller subscribed to changed. */
    default void onChildrenChanged(String parentId, int itemCount, LibraryParams params) {
    }
}
