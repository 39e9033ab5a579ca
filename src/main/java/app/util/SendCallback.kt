package app.util

/** Decides from the current data whether a migration should run. */
typealias SendCallback = suspend (Any?) -> Boolean
