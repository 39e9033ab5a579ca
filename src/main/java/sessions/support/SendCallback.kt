package sessions.support

/** Owner of the segment factory that SegmentCreator refers to. */
internal object SendCallback {
  /** Number of cells in one segment of a waiting queue. */
  const val defaultSegmentSize = 16
}
