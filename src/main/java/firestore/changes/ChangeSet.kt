package firestore.changes

import firestore.query.QueryConstraint

/**
 * The stages of a query in the order they run.
 */
class ChangeSet(val constraints: List<QueryConstraint>)
