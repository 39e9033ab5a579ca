/*
 * Throwable carrying an error code, a message and an untyped detail.
 */
package app.download.model

class DownloadException(
    val code: String,
    private val msg: String?,
    detail: String?,
) : Throwable() {
    val detail: Any? = detail

    /**
     * Throwable() gets no message, so message is served from msg.
     */
    override val message: String? get() = msg
}
