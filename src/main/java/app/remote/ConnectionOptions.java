package app.remote;

/**
 * How a client reaches its backend, handed through to its initialization.
 */
public final class ConnectionOptions {
}
