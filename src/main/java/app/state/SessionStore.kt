package app.state

import java.util.UUID

/** The session data store: defaults makes the data it starts with, or falls back to. */
class SessionStore(val defaults: SessionDefaults = SessionDefaults())

/** Makes a new session with a fresh id; current is the one it follows, if any. */
class SessionDefaults {
  fun produce(current: SessionDetails?): SessionDetails = SessionDetails(UUID.randomUUID().toString().replace("-", ""))
}
