/*
 * Base64-encodes a prefix of a byte array with the JDK's standard encoder.
 */
package app.encoding

import java.util.Base64

/** Base64 of the first length bytes. */
class Base64Codec private constructor(private val encoder: Base64.Encoder) {
    /**
     * A length past the array's end pads the copy with zero bytes.
     */
    fun encode(length: Int, bytes: ByteArray): String = encoder.encodeToString(bytes.copyOf(length))

    companion object {
        @JvmField
        val DEFAULT = Base64Codec(Base64.getEncoder())
    }
}
