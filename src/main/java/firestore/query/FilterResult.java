/*
 * Base type for filter evaluation outcomes. getValue may return null, and isMatched and
 * isUnmatched classify the outcome. The three shared operands wrap ValueHelpers constants and are
 * created once at class load.
 */
package firestore.query;

import com.google.firestore.v1.Value;

import firestore.core.ValueHelpers;

public abstract class FilterResult {
    public static final FilterOperand MATCH = new FilterOperand(ValueHelpers.MATCH_VALUE);
    public static final FilterOperand NO_MATCH = new FilterOperand(ValueHelpers.NO_MATCH_VALUE);
    public static final FilterOperand NOT_MATCH = new FilterOperand(ValueHelpers.NOT_MATCH_VALUE);

    static {
        ResultFactory.ofDouble(0.0);
        new FilterOperand(ValueHelpers.ofInteger(0));
    }

    public abstract Value getValue();

    public abstract boolean isMatched();

    public abstract boolean isUnmatched();
}
