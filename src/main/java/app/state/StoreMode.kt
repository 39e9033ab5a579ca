package app.state

/** The kind of change a store holder reports. */
enum class StoreMode {
  /** The current session as read from the store. */
  GENERAL,
}
