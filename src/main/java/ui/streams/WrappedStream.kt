package ui.streams

import io.streams.Stream
import io.streams.StreamCapabilities

/**
 * Makes a forward-only stream seekable: every byte read from the source is kept, so the read
 * position can move back to any of them, and a seek past them reads ahead to it (or to the end).
 */
class WrappedStream(private val source: Stream) : Stream {
    private var kept = ByteArray(8192)
    private var keptSize = 0
    private var position = 0
    private var sourceEnded = false

    override fun capabilities() = StreamCapabilities(true)

    override fun read(buffer: ByteArray, offset: Int, length: Int): Int {
        if (length == 0) return 0
        fillTo(position.toLong() + length)
        val count = minOf(length, keptSize - position)
        if (count <= 0) return -1
        System.arraycopy(kept, position, buffer, offset, count)
        position += count
        return count
    }

    override fun seek(position: Long) {
        require(position >= 0) { "Negative position $position" }
        fillTo(position)
        this.position = minOf(position, keptSize.toLong()).toInt()
    }

    private fun fillTo(end: Long) {
        while (!sourceEnded && keptSize < end) {
            if (keptSize == kept.size) kept = kept.copyOf(kept.size * 2)
            val n = source.read(kept, keptSize, minOf(kept.size - keptSize.toLong(), end - keptSize).toInt())
            if (n < 0) sourceEnded = true else keptSize += n
        }
    }
}
