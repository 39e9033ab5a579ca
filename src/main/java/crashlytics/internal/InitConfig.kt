package crashlytics.internal

/**
 * The values a controller starts with: value is the start value of its flag.
 */
class InitConfig(val value: Boolean = false)
