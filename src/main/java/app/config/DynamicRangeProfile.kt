package app.config

/**
 * The dynamic range option of a session; DEFAULT is the one a session takes when none is set.
 */
class DynamicRangeProfile {
    companion object {
        @JvmField
        val DEFAULT = DynamicRangeProfile()
    }
}
