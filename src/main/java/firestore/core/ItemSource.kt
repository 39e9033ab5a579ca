package firestore.core

/** A path of a document or collection, segment by segment; it orders segment by segment. */
data class ItemSource(val segments: List<String>) : Comparable<ItemSource> {
    fun append(segment: String): ItemSource = ItemSource(segments + segment)

    override fun compareTo(other: ItemSource): Int {
        for (i in 0 until minOf(segments.size, other.segments.size)) {
            val order = segments[i].compareTo(other.segments[i])
            if (order != 0) return order
        }
        return segments.size.compareTo(other.segments.size)
    }

    override fun toString(): String = segments.joinToString("/")

    companion object {
        @JvmField
        val EMPTY = ItemSource(emptyList())
    }
}
