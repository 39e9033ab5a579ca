package app.store

/**
 * A store of one value that read produces. It starts with DataNone; refresh reads the value when
 * none is held, or always when forced, and a failed read is kept as DataError.
 */
class DataStoreCore(private val read: () -> Any?) {
  val store = StateStore()

  fun refresh(force: Boolean) {
    if (!force && store.current() is DataValue) return
    store.state = try {
      DataValue(read())
    } catch (e: Exception) {
      DataError(e)
    }
  }
}

/** The state a DataStoreCore holds. */
class StateStore {
  @Volatile
  internal var state: DataState = DataNone

  fun current(): DataState = state
}
