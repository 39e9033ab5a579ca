package app.media

/** A media session by its id. */
class MediaSession2(val id: String)
