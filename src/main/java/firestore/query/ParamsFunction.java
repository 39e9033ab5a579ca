package firestore.query;

import com.google.firestore.v1.MapValue;
import com.google.firestore.v1.Value;

import firestore.core.Comparison;
import firestore.core.EvaluationInput;
import firestore.core.ValueComparator;
import firestore.core.ValueHelpers;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.functions.Function1;

/**
 * An expression function over its params, each a Function1 from EvaluationInput to FilterResult.
 * The kind picks the function, as the FilterOperators constants that build them name it: 0 greater
 * than, 1 is NaN, 2 array contains any, 3 not in, 4 in, 5 equal (null equals null), 6 order (-1, 0
 * or 1), 7 is null, 8 is not NaN, 9 not equal, 10 less than; and 11 less than or equal, 12 greater
 * than or equal, 13 a map of key and value pairs. A param result without a value is returned as it
 * is.
 */
public final class ParamsFunction implements Function1 {
    public final List<?> params;
    public final int kind;

    public ParamsFunction(List<?> list, int i) {
        this.params = list;
        this.kind = i;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        List<Value> values = new ArrayList<>();
        for (Object param : this.params) {
            FilterResult result = (FilterResult) ((Function1) param).invoke((EvaluationInput) obj);
            if (result.getValue() == null) {
                return result;
            }
            values.add(result.getValue());
        }
        switch (this.kind) {
            case 0:
                return ResultFactory.fromBoolean(compare(values) == Comparison.GREATER_THAN);
            case 1:
                return ResultFactory.fromBoolean(isNaN(values.get(0)));
            case 2:
                for (Value item : values.get(1).getArrayValue().getValuesList()) {
                    if (FilterOperators.containsAny(item, values.get(0).getArrayValue().getValuesList()) == FilterResult.MATCH) {
                        return FilterResult.MATCH;
                    }
                }
                return FilterResult.NO_MATCH;
            case 3:
                return ResultFactory.fromBoolean(FilterOperators.containsAny(values.get(0), values.get(1).getArrayValue().getValuesList()) == FilterResult.NO_MATCH);
            case 4:
                return FilterOperators.containsAny(values.get(0), values.get(1).getArrayValue().getValuesList());
            case 5:
                return ResultFactory.fromBoolean(ValueHelpers.valuesEqual(values.get(0), values.get(1)));
            case 6:
                {
                    Comparison order = compare(values);
                    return new FilterOperand(ValueHelpers.ofInteger(order == Comparison.GREATER_THAN ? 1 : order == Comparison.LESS_THAN ? -1 : 0));
                }
            case 7:
                return ResultFactory.fromBoolean(values.get(0).hasNullValue());
            case 8:
                return ResultFactory.fromBoolean(!isNaN(values.get(0)));
            case 9:
                return ResultFactory.fromBoolean(!ValueHelpers.valuesEqual(values.get(0), values.get(1)));
            case 10:
                return ResultFactory.fromBoolean(compare(values) == Comparison.LESS_THAN);
            case 11:
                return ResultFactory.fromBoolean(compare(values) != Comparison.GREATER_THAN);
            case 12:
                return ResultFactory.fromBoolean(compare(values) != Comparison.LESS_THAN);
            default:
                {
                    // Keys at even places, each followed by its value.
                    MapValue.Builder map = MapValue.newBuilder();
                    for (int i = 0; i + 1 < values.size(); i += 2) {
                        map.putFields(values.get(i).getStringValue(), values.get(i + 1));
                    }
                    return new FilterOperand(Value.newBuilder().setMapValue(map).build());
                }
        }
    }

    private static Comparison compare(List<Value> values) {
        return ValueComparator.compare(values.get(0), values.get(1));
    }

    private static boolean isNaN(Value value) {
        return value.hasDoubleValue() && Double.isNaN(value.getDoubleValue());
    }
}
