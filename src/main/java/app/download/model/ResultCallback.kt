package app.download.model

/** Receives the outcome of a host call: the value, or the failure it ended with. */
typealias ResultCallback<T> = (Result<T>) -> Unit
