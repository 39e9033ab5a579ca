package firestore.transform

import com.google.firestore.v1.Value

/** An array transform: holds its elements and applies them to a field's previous value. */
abstract class ArrayTransformOperation(val elements: List<Value>) {
    abstract fun apply(previousValue: Value?): Value
}
