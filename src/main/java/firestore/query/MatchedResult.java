/*
 * Singleton result that carries no value: getValue returns null, isMatched is true and isUnmatched
 * is false. NullCheckFunction returns it when the wrapped result has no value.
 */
package firestore.query;

import com.google.firestore.v1.Value;

public final class MatchedResult extends FilterResult {
    public static final MatchedResult INSTANCE = new MatchedResult();

    @Override // firestore.query.FilterResult
    public final Value getValue() {
        return null;
    }

    @Override // firestore.query.FilterResult
    public final boolean isMatched() {
        return true;
    }

    @Override // firestore.query.FilterResult
    public final boolean isUnmatched() {
        return false;
    }
}
