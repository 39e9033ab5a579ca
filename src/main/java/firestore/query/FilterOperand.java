package firestore.query;

import com.google.firestore.v1.Value;

/**
 * A result that carries a value. It is neither of the value-less MatchedResult and
 * UnmatchedResult.
 */
public final class FilterOperand extends FilterResult {
    private final Value value;

    public FilterOperand(Value value) {
        this.value = value;
    }

    @Override // firestore.query.FilterResult
    public final Value getValue() {
        return this.value;
    }

    @Override // firestore.query.FilterResult
    public final boolean isMatched() {
        return false;
    }

    @Override // firestore.query.FilterResult
    public final boolean isUnmatched() {
        return false;
    }
}
