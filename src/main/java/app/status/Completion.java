package app.status;

/**
 * The reply of a call that returns nothing but its completion.
 */
public enum Completion {
    DONE
}
