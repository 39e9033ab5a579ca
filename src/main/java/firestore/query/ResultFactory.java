/*
 * Builds filter results: a double becomes a FilterOperand, and a boolean maps to the shared MATCH
 * or NO_MATCH result.
 */
package firestore.query;

import com.google.firestore.v1.Value;

/**
 * Makes the results that carry a value.
 */
public final class ResultFactory {
    private ResultFactory() {
    }

    public static FilterOperand ofDouble(double value) {
        return new FilterOperand(Value.newBuilder().setDoubleValue(value).build());
    }

    public static FilterOperand fromBoolean(boolean value) {
        return value ? FilterResult.MATCH : FilterResult.NO_MATCH;
    }
}
