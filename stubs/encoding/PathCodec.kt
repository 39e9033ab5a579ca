// Stand-in for Firestore's encoded path: each segment ends in \u0001\u0001, with \u0000 and \u0001
// escaped, so encoded paths sort like their segments.
package encoding

import firestore.core.ItemSource

/**
 * Turns a path into one string and back again. decode throws when an escape is dangling or
 * unknown, and it drops any text after the last separator.
 */
object PathCodec {
    fun encode(path: ItemSource): String {
        val out = StringBuilder()
        for (segment in path.segments) {
            for (c in segment) {
                when (c) {
                    '\u0000' -> out.append("\u0001\u0010")
                    '\u0001' -> out.append("\u0001\u0011")
                    else -> out.append(c)
                }
            }
            out.append("\u0001\u0001")
        }
        return out.toString()
    }

    fun decode(encoded: String): ItemSource {
        val segments = ArrayList<String>()
        val segment = StringBuilder()
        var i = 0
        while (i < encoded.length) {
            val c = encoded[i]
            if (c != '\u0001') {
                segment.append(c)
                i++
                continue
            }
            require(i + 1 < encoded.length) { "Invalid encoded resource path: \"$encoded\"" }
            when (encoded[i + 1]) {
                '\u0001' -> { segments.add(segment.toString()); segment.setLength(0) }
                '\u0010' -> segment.append('\u0000')
                '\u0011' -> segment.append('\u0001')
                else -> throw IllegalArgumentException("Invalid encoded resource path: \"$encoded\"")
            }
            i += 2
        }
        return ItemSource(segments)
    }
}
