/* Stand-in for a JSON library's limit on the chars its buffer pool keeps. */
package json

object PoolLimits {
    const val maxChars = 2 * 1024 * 1024
}
