/* Stand-in for a hash-based signature library's helper: value as size bytes, big-endian. */
package bytes

object ByteEncoding {
    @JvmStatic
    fun encode(size: Int, value: Int): ByteArray {
        val out = ByteArray(size)
        var rest = value.toLong()
        for (i in size - 1 downTo 0) {
            out[i] = rest.toByte()
            rest = rest shr 8
        }
        return out
    }
}
