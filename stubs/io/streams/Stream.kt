/*
 * Stand-in for the byte-stream type of an I/O library that is not named in the tree: a source of
 * bytes that tells what it can do. A seekable one can move its read position.
 */
package io.streams

interface Stream {
    fun capabilities(): StreamCapabilities

    /** Reads up to length bytes into buffer at offset; -1 at the end of the stream. */
    fun read(buffer: ByteArray, offset: Int, length: Int): Int

    /** Moves the read position; only a seekable stream supports it. */
    fun seek(position: Long)
}

class StreamCapabilities(private val seekable: Boolean) {
    fun isSeekable(): Boolean = seekable
}
