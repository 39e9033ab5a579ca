/*
 * Shared filter operator constants, built once when the class initializes, plus a membership test
 * that turns a list search into a filter result. Each constant is made from a numeric code passed
 * to FilterOperator or CallbackDispatcher, and the codes overlap between the two groups (11
 * appears in both) because each group goes to its own constructor.
 */
package firestore.query;

import com.google.firestore.v1.Value;

import app.download.pigeon.CallbackDispatcher;

import firestore.core.ValueHelpers;

import java.util.List;

import kotlin.NoWhenBranchMatchedException;

public abstract class FilterOperators {

    /**
     * These instances are created once and shared by every user of this class rather than made per
     * query.
     */
    public static final FilterOperator EQUAL = new FilterOperator(17);
    public static final FilterOperator NOT_EQUAL = new FilterOperator(14);
    public static final FilterOperator LESS_THAN = new FilterOperator(15);
    public static final FilterOperator GREATER_THAN = new FilterOperator(13);
    public static final FilterOperator LESS_THAN_OR_EQUAL = new FilterOperator(11);
    public static final FilterOperator GREATER_THAN_OR_EQUAL = new FilterOperator(12);
    public static final FilterOperator ARRAY_CONTAINS = new FilterOperator(16);

    public static final CallbackDispatcher IN = new CallbackDispatcher(11);
    public static final CallbackDispatcher ARRAY_CONTAINS_ANY = new CallbackDispatcher(15);
    public static final CallbackDispatcher NOT_IN = new CallbackDispatcher(16);
    public static final CallbackDispatcher NOT_EQUAL_NULL = new CallbackDispatcher(17);
    public static final CallbackDispatcher EQUAL_NULL = new CallbackDispatcher(18);
    public static final CallbackDispatcher IS_NAN = new CallbackDispatcher(19);
    public static final CallbackDispatcher IS_NOT_NAN = new CallbackDispatcher(20);
    public static final CallbackDispatcher IS_NULL = new CallbackDispatcher(21);
    public static final CallbackDispatcher LESS_THAN_KIND = new CallbackDispatcher(12);
    public static final CallbackDispatcher GREATER_THAN_KIND = new CallbackDispatcher(13);
    public static final CallbackDispatcher ORDER_KIND = new CallbackDispatcher(14);

    /**
     * Checks items in list order with ValueHelpers.valuesEqual and stops at the first equal one.
     * For example, target 3 and items [1, 3, 3] return MATCH after the second item, without
     * reading the third. An empty list, or one with no equal item, returns NO_MATCH.
     */
    public static final FilterOperand containsAny(Value target, List<? extends Value> items) {
        for (Value item : items) {
            boolean equal = ValueHelpers.valuesEqual(target, item);
            if (equal) {
                return FilterResult.MATCH;
            }
            if (equal) {
                throw new NoWhenBranchMatchedException();
            }
        }
        return FilterResult.NO_MATCH;
    }
}
