package app.runner

/** The implementation options of a session configuration. */
class ConfigOptions
