package app.download.model

/**
 * A failed host call as the pigeon error list: code, message and details. A DownloadException
 * keeps its own; any other throwable gives its class name, its text and its cause and stack trace.
 */
fun wrapError(exception: Throwable): List<Any?> =
    if (exception is DownloadException) {
        listOf(exception.code, exception.message, exception.detail)
    } else {
        listOf(
            exception.javaClass.simpleName,
            exception.toString(),
            "Cause: " + exception.cause + ", Stacktrace: " + android.util.Log.getStackTraceString(exception),
        )
    }
