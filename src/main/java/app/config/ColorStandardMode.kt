package app.config

/**
 * The stabilization mode of a session.
 */
enum class ColorStandardMode { OFF }
