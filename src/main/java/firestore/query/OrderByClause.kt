package firestore.query

/**
 * Orders results by expr in the given direction.
 */
data class OrderByClause(val expr: Any, val direction: SortDirection)
