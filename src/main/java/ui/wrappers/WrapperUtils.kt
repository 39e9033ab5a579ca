/*
 * Returns seekable streams unchanged and wraps any other stream in WrappedStream.
 */
@file:JvmName("WrapperUtils")

package ui.wrappers

import io.streams.Stream
import ui.streams.WrappedStream

fun Stream.wrapIfNeeded(): Stream {
    val caps = capabilities()

    if (caps.isSeekable()) {
        return this
    }

    return WrappedStream(this)
}
