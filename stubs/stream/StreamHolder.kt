/*
 * Stand-in for the settings of Guava's Splitter that its split strategies read (private to Guava):
 * whether empty parts are dropped, whether parts are trimmed, and how many parts at most.
 */
package stream

class StreamHolder(val omitEmptyStrings: Boolean = false, val trimResults: Boolean = false, val limit: Int = Int.MAX_VALUE)
