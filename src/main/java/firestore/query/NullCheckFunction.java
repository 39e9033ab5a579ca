/*
 * Wraps a function that maps an EvaluationInput to a FilterResult and tests the Value inside the
 * result it returns. Kind 0 reports true when that value is not the null value, and any other kind
 * reports true when it is. A wrapped result with no Value yields MatchedResult.INSTANCE instead of
 * a boolean.
 */
package firestore.query;

import com.google.firestore.v1.Value;

import firestore.core.EvaluationInput;

import kotlin.jvm.functions.Function1;

public final class NullCheckFunction implements Function1 {
    public final int kind;
    public final Function1 function;

    public NullCheckFunction(int i, Function1 function1) {
        this.kind = i;
        this.function = function1;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        FilterResult result;
        switch (this.kind) {
            case 0:
                Value value = ((FilterResult) this.function.invoke((EvaluationInput) obj)).getValue();
                if (value == null) {
                    return MatchedResult.INSTANCE;
                }
                // For example, an inner value that holds the null value gives fromBoolean(false)
                // here, while the default branch gives fromBoolean(true).
                result = ResultFactory.fromBoolean(!value.hasNullValue());
                return result;
            default:
                Value value2 = ((FilterResult) this.function.invoke((EvaluationInput) obj)).getValue();
                if (value2 == null) {
                    return MatchedResult.INSTANCE;
                }
                result = ResultFactory.fromBoolean(value2.hasNullValue());
                return result;
        }
    }
}
