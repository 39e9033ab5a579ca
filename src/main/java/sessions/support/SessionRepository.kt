package sessions.support

/** Holds the session data read last; reset replaces it, and null clears it. */
class SessionRepository(var current: Any? = null) {
  fun reset(value: Any?) {
    current = value
  }
}
