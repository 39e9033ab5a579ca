package app.state

/**
 * The session data read from the store: the current session's details, when it was last updated
 * and its attributes. The last two may be null.
 */
class StoreSnapshot(
  val details: SessionDetails,
  val updatedAtMillis: Long?,
  val attributes: Map<String, String>?,
)

/** One session, named by its id. */
data class SessionDetails(val id: String)
