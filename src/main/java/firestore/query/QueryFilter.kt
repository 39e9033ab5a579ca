package firestore.query

/**
 * An ordering stage: its orderings in order of precedence and the cursor results start from.
 * DEFAULT orders by the document key, ascending, from the start.
 */
data class QueryFilter(val orderBy: List<OrderByClause>, val cursor: Any?) : QueryConstraint {
    companion object {
        @JvmField
        val DEFAULT = QueryFilter(listOf(OrderByClause(FieldPathRef.DOCUMENT_KEY, SortDirection.ASCENDING)), null)
    }
}
