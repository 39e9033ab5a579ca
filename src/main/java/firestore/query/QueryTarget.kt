package firestore.query

/**
 * A query's elements, each resolved to the value it stands for when the query runs.
 */
class QueryTarget(val elements: List<Element>) {
    fun interface Element {
        fun resolve(): Any?
    }
}
