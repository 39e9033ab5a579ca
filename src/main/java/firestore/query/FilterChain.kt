package firestore.query

/**
 * A chain of field filters; a query orders by the document key before it.
 */
class FilterChain : QueryConstraint
