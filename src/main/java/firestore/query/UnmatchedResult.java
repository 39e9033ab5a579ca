/*
 * Singleton result that carries no value, the mirror of MatchedResult: getValue returns null,
 * isMatched is false and isUnmatched is true.
 */
package firestore.query;

import com.google.firestore.v1.Value;

public final class UnmatchedResult extends FilterResult {
    public static final UnmatchedResult INSTANCE = new UnmatchedResult();

    @Override // firestore.query.FilterResult
    public final Value getValue() {
        return null;
    }

    @Override // firestore.query.FilterResult
    public final boolean isMatched() {
        return false;
    }

    @Override // firestore.query.FilterResult
    public final boolean isUnmatched() {
        return true;
    }
}
