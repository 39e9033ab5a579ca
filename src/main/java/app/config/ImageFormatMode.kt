package app.config

/**
 * The still image format option of a session.
 */
class ImageFormatMode
