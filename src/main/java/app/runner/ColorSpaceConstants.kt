package app.runner

/**
 * A dynamic range: how its values are encoded and in how many bits. HLG_10_BIT is HDR with the
 * hybrid log-gamma curve in 10 bits.
 */
data class ColorSpaceConstants(val encoding: String, val bitDepth: Int) {
    companion object {
        @JvmField
        val HLG_10_BIT = ColorSpaceConstants("HLG", 10)
    }
}
