/* Stand-in for Firestore's documents read with their overlays: the largest batch id among the overlays (query) and the documents. */
package local

class BatchResult(val query: Int, val documentsLockup: Documents) {
    class Documents(private val map: Map<Any?, Any?>) : Iterable<Map.Entry<Any?, Any?>> {
        fun size(): Int = map.size

        override fun iterator(): Iterator<Map.Entry<Any?, Any?>> = map.entries.iterator()
    }

    companion object {
        @JvmStatic
        fun of(largestBatchId: Int, documents: Map<Any?, Any?>): BatchResult = BatchResult(largestBatchId, Documents(documents))
    }
}
