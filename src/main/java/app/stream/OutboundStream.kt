package app.stream

/** An outgoing call stream: the method it calls, whether it goes as GET, and its state. */
class OutboundStream(val method: Method) {
    @JvmField
    var useGet = false

    val state = StreamState()

    class Method(val fullName: Any?)

    /** Set under lock once the stream is ready: the request headers and the path with its query. */
    class StreamState {
        val lock = Any()
        var ready = false
        var headers: Any? = null
        var path: String? = null
    }
}
