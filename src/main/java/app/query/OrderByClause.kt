package app.query

import app.store.UserDataReader
import com.google.firestore.v1.Value

/** One ordering of a pipeline: the expression to sort by and the direction. */
class OrderByClause(val expression: Expression, val direction: Direction)

/** A sort direction and the protocol value that names it. */
enum class Direction(name: String) {
  ASCENDING("ascending"),
  DESCENDING("descending");

  val value: Value = Value.newBuilder().setStringValue(name).build()
}

/** A pipeline expression that the reader turns into a protocol value. */
fun interface Expression {
  fun toProto(reader: UserDataReader): Value
}

/** A document field, by its dotted path. */
class Field(private val path: String) : Expression {
  override fun toProto(reader: UserDataReader): Value = Value.newBuilder().setFieldReferenceValue(path).build()
}

