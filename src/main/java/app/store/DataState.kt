package app.store

/** What a data store holds: a value, a failed read, nothing read yet, or an unknown state. */
sealed class DataState

class DataValue(val value: Any?) : DataState()

class DataError(val cause: Throwable) : DataState()

/** The state can no longer be known, as after the store was closed. */
object DataUnknown : DataState()

/** Nothing was read yet. */
object DataNone : DataState()
