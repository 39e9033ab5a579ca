package app.rpc

/** A call's request headers. */
class Headers(val values: Map<String, String>)
