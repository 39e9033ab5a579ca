package app.stream

import app.rpc.Headers

object StreamStates {
    /** Marks the stream ready to send, with the headers and the path its request goes to. */
    @JvmStatic
    fun streamReady(state: OutboundStream.StreamState, headers: Headers?, path: String) {
        state.headers = headers
        state.path = path
        state.ready = true
    }
}
