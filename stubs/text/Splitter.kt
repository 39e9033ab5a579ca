/*
 * Stand-in for Guava's Splitter strategy and splitting iterator (private to Guava): a strategy turns
 * the text into its parts; SplitIterator cuts it at each separator, with the holder's settings. The
 * last part allowed by the limit keeps the rest of the text.
 */
package text

import stream.StreamHolder

interface Splitter {
    fun split(extensionRegistry: StreamHolder, input: CharSequence): Iterator<String>
}

class SplitIterator(holder: StreamHolder, input: CharSequence, separator: String, kind: Int) : Iterator<String> {
    private val parts: Iterator<String>

    init {
        require(separator.isNotEmpty()) { "The separator may not be the empty string." }
        val all = input.toString().split(separator).map { if (holder.trimResults) it.trim() else it }
            .filter { !holder.omitEmptyStrings || it.isNotEmpty() }
        parts = (if (all.size <= holder.limit) all
        else all.take(holder.limit - 1) + all.drop(holder.limit - 1).joinToString(separator)).iterator()
    }

    override fun hasNext() = parts.hasNext()

    override fun next() = parts.next()
}
