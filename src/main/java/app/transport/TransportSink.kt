package app.transport

/** Marks what a transport's stream writes out to; it declares no member. */
interface TransportSink
