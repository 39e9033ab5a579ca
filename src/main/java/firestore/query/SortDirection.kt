/*
 * The direction in which an OrderByClause sorts; QueryFilter.DEFAULT uses ASCENDING.
 */
package firestore.query

enum class SortDirection { ASCENDING, DESCENDING }
