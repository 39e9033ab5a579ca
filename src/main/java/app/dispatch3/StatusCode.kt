package app.dispatch3

import transport.TransportChannel

/** A report sender and the transport its reports take. */
class StatusCode(val transport: TransportChannel)
