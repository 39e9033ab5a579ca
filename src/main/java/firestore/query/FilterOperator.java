package firestore.query;

/**
 * A filter operator, told apart by its kind (FilterOperators numbers them 11 to 17).
 */
public final class FilterOperator {
    public final int kind;

    public FilterOperator(int i) {
        this.kind = i;
    }
}
