package firestore.model;

/**
 * The kinds of value, in the order values of different kinds sort: integers and doubles are both
 * NUMBER.
 */
public enum ValueKind {
    NULL,
    BOOLEAN,
    NUMBER,
    TIMESTAMP,
    STRING,
    BYTES,
    REFERENCE,
    GEO_POINT,
    ARRAY,
    MAP
}
