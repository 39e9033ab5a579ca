package app.core2

/** Two values held together. */
class ValuePair(val first: Any?, val second: Any?)
