package app.dispatch

/**
 * Listens for the end of a capture request watched by a [RequestMonitor].
 */
interface RequestListener
