package app.sync;

/**
 * A client's settings, handed through to its initialization.
 */
public final class ClientSettings {
}
