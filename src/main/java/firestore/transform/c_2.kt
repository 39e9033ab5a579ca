package firestore.transform

import com.google.firestore.v1.Value

/** An array transform: holds its elements and applies them to a field's previous value. */
abstract class c_2(val a: List<Value>) {
    abstract fun d(previousValue: Value?): Value
}
