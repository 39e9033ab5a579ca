// Stand-in for the compiler's outlined string joins.
package strings

object Concat {
    fun prefixed(number: Int, prefix: String): String = prefix + number

    fun builderOf(text: String): StringBuilder = StringBuilder(text)

    fun appendLong(builder: StringBuilder, value: Long, suffix: String): String = builder.append(value).append(suffix).toString()
}
