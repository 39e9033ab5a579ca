package app.buffer

/**
 * String building helpers for generated toString methods.
 */
object StringFormatter {
    /**
     * Appends value and the closing character to builder and returns the text.
     */
    @JvmStatic
    fun appendAndClose(builder: StringBuilder, value: Any?, close: Char): String =
        builder.append(value).append(close).toString()
}
