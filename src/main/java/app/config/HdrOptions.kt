package app.config

/**
 * The frame rate option of a session; DEFAULT is the one a session takes when none is set.
 */
class HdrOptions {
    companion object {
        @JvmField
        val DEFAULT = HdrOptions()
    }
}
