/*
 * Checks wrapIfNeeded, which returns a stream unchanged when it can seek and otherwise wraps it in
 * a stream that can. The test source hands out at most three bytes per read and fails on any seek.
 * Seeking back therefore only works if the wrapper keeps the bytes it has already read.
 */
package ui.wrappers

import io.streams.Stream
import io.streams.StreamCapabilities
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class WrapperUtilsTest {
    /** A forward-only source of bytes, handing out at most 3 at a time. */
    private class ForwardOnly(private val bytes: ByteArray, private val seekable: Boolean = false) : Stream {
        private var position = 0

        override fun capabilities() = StreamCapabilities(seekable)

        override fun read(buffer: ByteArray, offset: Int, length: Int): Int {
            // Returns -1 once every byte has been handed out.
            if (position == bytes.size) return -1
            // At most 3 bytes per call, so callers must loop; reading 4 bytes takes two calls.
            val n = minOf(length, 3, bytes.size - position)
            System.arraycopy(bytes, position, buffer, offset, n)
            position += n
            return n
        }

        /**
         * Every seek fails, so only the wrapper can serve the seeks in the test.
         */
        override fun seek(position: Long) = throw UnsupportedOperationException()
    }

    /**
     * Loops until length bytes have arrived or the stream ends, so a short stream yields a shorter
     * array.
     */
    private fun Stream.readFully(length: Int): ByteArray {
        val out = ByteArray(length)
        var done = 0
        while (done < length) {
            val n = read(out, done, length - done)
            if (n < 0) return out.copyOf(done)
            done += n
        }
        return out
    }

    @Test
    fun seekableStreamIsKeptAndOtherIsWrappedSeekable() {
        val seekable = ForwardOnly(ByteArray(4), seekable = true)
        // This source reports itself as seekable, so it is returned as is.
        assertSame(seekable, seekable.wrapIfNeeded())

        val source = ForwardOnly("0123456789".toByteArray())
        val wrapped = source.wrapIfNeeded()
        assertNotSame(source, wrapped)
        assertTrue(wrapped.capabilities().isSeekable())

        assertArrayEquals("0123".toByteArray(), wrapped.readFully(4))
        // Seeking back to 1 works although the source cannot seek, so the bytes already read must
        // still be available.
        wrapped.seek(1)
        assertArrayEquals("123456".toByteArray(), wrapped.readFully(6))
        wrapped.seek(8)
        // Asking for 5 bytes from position 8 of 10 gives only "89".
        assertArrayEquals("89".toByteArray(), wrapped.readFully(5))
        wrapped.seek(50)
        // Seeking past the end is allowed, and the next read reports end of stream.
        assertEquals(-1, wrapped.read(ByteArray(1), 0, 1))
    }
}
