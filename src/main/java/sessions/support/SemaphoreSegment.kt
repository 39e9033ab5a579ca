package sessions.support

/**
 * One segment of a waiting queue: its index, the segment before it (null for the first) and the
 * number of references that hold it.
 */
internal class SemaphoreSegment(
  val id: Long,
  val prev: SemaphoreSegment?,
  val pointers: Int,
)
