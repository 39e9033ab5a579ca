package app.config

/**
 * The options a session uses where none is set.
 */
class ConfigDefaults
