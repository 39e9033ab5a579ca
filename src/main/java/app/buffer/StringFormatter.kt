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

    /**
     * The two strings one after the other, e.g. join("com.example", ".share") is
     * "com.example.share".
     */
    @JvmStatic
    fun join(first: String, second: String): String = first + second
}
