package app.config

/**
 * The kind of session option a validator checks, in the order of its position (0 to 3).
 */
enum class ConfigRecord { DYNAMIC_RANGE, FRAME_RATE, STABILIZATION, IMAGE_FORMAT }
