/*
 * Stand-in for the pieces of an SQL query builder that is not named in the tree: a column, an
 * ORDER BY term and a WHERE constraint whose value is bound as a parameter.
 */
package query

class Column(val name: String) {
    /** The name as a quoted SQL identifier. */
    fun render(): String = "\"" + name.replace("\"", "\"\"") + "\""
}

enum class SortDirection { ASCENDING, DESCENDING }

class OrderByClause(val column: Column, val direction: SortDirection)

/** A comparison of a column with one value, which the query binds in place of the "?". */
class QueryConstraint(val column: Column, val operator: String, val value: Any?) {
    fun build(): String = column.render() + " " + operator + " ?"
}
