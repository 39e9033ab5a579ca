package app.session

/** A media session kept by its id. */
class SessionInfo(val id: String)
