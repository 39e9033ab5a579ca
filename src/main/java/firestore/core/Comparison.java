package firestore.core;

/**
 * The order of two values as ValueComparator gives it. ContextFoldFunction reads ordinal 0 as the
 * left value being the greater and ordinal 2 as it being the lesser.
 */
public enum Comparison {
    GREATER_THAN,
    EQUAL,
    LESS_THAN
}
