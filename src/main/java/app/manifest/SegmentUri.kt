package app.manifest

/** A segment's address in a manifest. */
class SegmentUri(val uri: String)
