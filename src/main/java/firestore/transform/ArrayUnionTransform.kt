package firestore.transform

import firestore.core.ValueHelpers
import com.google.firestore.v1.ArrayValue
import com.google.firestore.v1.Value

/** Appends the given elements to an array value, skipping those already present. */
class ArrayUnionTransform(elements: List<Value>) :
ArrayTransformOperation(elements) {

override fun apply(previousValue: Value?): Value {
val existingValues: ArrayValue.Builder
// When previousValue is not an array, the result starts from an empty array instead of the existing
// one.
if (ValueHelpers.isArray(previousValue)) {
existingValues = previousValue!!.arrayValue.toBuilder()
} else {
existingValues = ArrayValue.newBuilder()
}

// Duplicates within the input are added only once, because each check also sees elements appended
// earlier in this loop.
for (element in elements) {
// Add the element only if no equal value is already in the array.
if (!existingValues.valuesList.any{ i -> ValueHelpers.valuesEqual(i, element)})
 {
existingValues.addValues(element)}
}
return Value.newBuilder().setArrayValue(existingValues).build()
}
}
