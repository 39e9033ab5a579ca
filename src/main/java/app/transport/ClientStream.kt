package app.transport

/** A client's call stream: its listener and the status it closes with. */
class ClientStream(val listener: Listener, val status: Any?) {
    fun interface Listener {
        fun onClosed(status: Any?, closed: Boolean)
    }
}
