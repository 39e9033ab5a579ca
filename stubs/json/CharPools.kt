/*
 * Stand-in for a JSON library's shared pool of char buffers: released buffers wait in arrays,
 * total counts their chars, and take hands one back out (a new 128-char one when none waits).
 */
package json

object CharPools {
    @JvmField
    val pool = CharPool()

    class CharPool {
        var total = 0
        val arrays = ArrayDeque<CharArray>()

        @Synchronized
        fun take(): CharArray {
            val buffer = arrays.removeLastOrNull() ?: return CharArray(128)
            total -= buffer.size
            return buffer
        }
    }
}
