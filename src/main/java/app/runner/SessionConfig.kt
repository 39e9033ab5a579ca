package app.runner

/**
 * The configuration of a camera session as a whole, with the settings its options carry.
 */
open class SessionConfig(@JvmField val settings: Any?)
