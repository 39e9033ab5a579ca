/*
 * Increments a numeric field. computeBase picks the starting value, applyToLocalView adds the
 * operand to it for the local view, and encode writes the increment for the server under the
 * field's dotted path.
 */
package app.mutation;

import app.model.FieldPointer;
import app.time.LocalTimestamp;

import com.google.firestore.v1.DocumentTransform;
import com.google.firestore.v1.Value;

/**
 * Adds a number to a field; a field that holds no number counts as 0. Integers stay integers
 * unless either side is a double.
 */
public final class IncrementOperation implements FieldOperation {
    public final Value operand;

    public IncrementOperation(Value operand) {
        this.operand = operand;
    }

    private static boolean isNumber(Value value) {
        return value != null && (value.hasIntegerValue() || value.hasDoubleValue());
    }

    @Override
    public Value computeBase(Value previous) {
        // A missing or non-numeric field starts from integer 0, so there is always a number to add
        // to.
        return isNumber(previous) ? previous : Value.newBuilder().setIntegerValue(0).build();
    }

    @Override
    public Value applyToLocalView(Value previous, LocalTimestamp localWriteTime) {
        Value base = computeBase(previous);
        if (base.hasIntegerValue() && operand.hasIntegerValue()) {
            // Integer plus integer stays integer; e.g. 5 + 3 gives 8. The long addition wraps
            // around on overflow.
            return Value.newBuilder().setIntegerValue(base.getIntegerValue() + operand.getIntegerValue()).build();
        }
        // Any double on either side widens both to double; integer 5 plus 0.5 gives 5.5.
        double a = base.hasIntegerValue() ? base.getIntegerValue() : base.getDoubleValue();
        double b = operand.hasIntegerValue() ? operand.getIntegerValue() : operand.getDoubleValue();
        return Value.newBuilder().setDoubleValue(a + b).build();
    }

    @Override
    public DocumentTransform.FieldTransform encode(FieldPointer path) {
        return DocumentTransform.FieldTransform.newBuilder().setFieldPath(path.canonical()).setIncrement(operand).build();
    }
}
