package firestore.core;

import com.google.firestore.v1.Value;
import com.google.protobuf.NullValue;

/**
 * Values that filters return, and the tests that filters and transforms make on values.
 */
public final class ValueHelpers {
    public static final Value MATCH_VALUE = Value.newBuilder().setBooleanValue(true).build();
    public static final Value NO_MATCH_VALUE = Value.newBuilder().setBooleanValue(false).build();
    public static final Value NOT_MATCH_VALUE = Value.newBuilder().setNullValue(NullValue.NULL_VALUE).build();

    private ValueHelpers() {
    }

    public static Value ofInteger(long value) {
        return Value.newBuilder().setIntegerValue(value).build();
    }

    /**
     * Null is no array.
     */
    public static boolean isArray(Value value) {
        return value != null && value.hasArrayValue();
    }

    /**
     * Equal in the value order: 1 equals 1.0, NaN equals NaN, and maps are equal whatever the
     * order of their fields.
     */
    public static boolean valuesEqual(Value left, Value right) {
        return ValueComparator.compare(left, right) == Comparison.EQUAL;
    }
}
