package firestore.query

/**
 * One stage of a query: a filter chain, an ordering filter ([QueryFilter]) or another step.
 */
interface QueryConstraint
