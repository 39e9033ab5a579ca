package sessions.support

/**
 * One segment of a waiting queue: its index, the segment before it (null for the first) and the
 * number of references that hold it.
 */
internal class FileInfo(
  val id: Long,
  val prev: FileInfo?,
  val pointers: Int,
)
