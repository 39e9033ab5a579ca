/*
 * Turns two Firestore values into a Comparison: compare reduces the sign of order to one of three
 * constants, and order finds each value's kind with kindOf and then ranks the values within that
 * kind. Arrays go through compareLists and maps through their sorted entries, and both call back
 * into order for each element, so nested values rank the same way as top-level ones. Mixed integer
 * and double numbers go to compareNumbers. No state is shared between calls except the stateless
 * BYTES comparator.
 */
package firestore.core;

import com.google.firestore.v1.Value;
import com.google.protobuf.ByteString;

import firestore.model.ValueKind;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Orders values: first by kind (in ValueKind's order), then within the kind. Numbers compare by
 * value across integers and doubles, with NaN below every other number; strings and bytes by their
 * unsigned bytes; references by path segment; arrays and maps element by element, then by size.
 */
public final class ValueComparator {
    /**
     * Unsigned, so a byte of 0x80 or more ranks above any ASCII byte; for strings, UTF-8 byte
     * order equals code point order.
     */
    private static final Comparator<ByteString> BYTES = ByteString.unsignedLexicographicalComparator();

    private ValueComparator() {
    }

    public static Comparison compare(Value left, Value right) {
        int order = order(left, right);
        // Only the sign of order counts, so any positive result maps to GREATER_THAN.
        return order > 0 ? Comparison.GREATER_THAN : order < 0 ? Comparison.LESS_THAN : Comparison.EQUAL;
    }

    private static int order(Value left, Value right) {
        ValueKind kind = kindOf(left);
        // Across kinds, the ValueKind position alone decides, so false ranks below any number and
        // any number ranks below any timestamp.
        int byKind = kind.compareTo(kindOf(right));
        if (byKind != 0) {
            return byKind;
        }
        switch (kind) {
            case NULL:
                return 0;
            case BOOLEAN:
                return Boolean.compare(left.getBooleanValue(), right.getBooleanValue());
            case NUMBER:
                return compareNumbers(left, right);
            case TIMESTAMP:
                {
                    // Seconds first, with nanos only breaking a tie, so 5s 900ns ranks below 6s
                    // 0ns.
                    int bySeconds = Long.compare(left.getTimestampValue().getSeconds(), right.getTimestampValue().getSeconds());
                    return bySeconds != 0 ? bySeconds : Integer.compare(left.getTimestampValue().getNanos(), right.getTimestampValue().getNanos());
                }
            case STRING:
                return BYTES.compare(left.getStringValueBytes(), right.getStringValueBytes());
            case BYTES:
                return BYTES.compare(left.getBytesValue(), right.getBytesValue());
            case REFERENCE:
                {
                    // Segments compare with String.compareTo, which uses UTF-16 units rather than
                    // the bytes used for strings; a path that is a prefix of another ranks first,
                    // so a/b ranks below a/b/c.
                    String[] a = left.getReferenceValue().split("/");
                    String[] b = right.getReferenceValue().split("/");
                    for (int i = 0; i < a.length && i < b.length; i++) {
                        int bySegment = a[i].compareTo(b[i]);
                        if (bySegment != 0) {
                            return bySegment;
                        }
                    }
                    return Integer.compare(a.length, b.length);
                }
            case GEO_POINT:
                {
                    // Double.compare puts NaN above every latitude and -0.0 below 0.0.
                    int byLatitude = Double.compare(left.getGeoPointValue().getLatitude(), right.getGeoPointValue().getLatitude());
                    return byLatitude != 0 ? byLatitude : Double.compare(left.getGeoPointValue().getLongitude(), right.getGeoPointValue().getLongitude());
                }
            case ARRAY:
                return compareLists(left.getArrayValue().getValuesList(), right.getArrayValue().getValuesList());
            default:
                {
                    // Copying into a TreeMap sorts the fields by key, so field order does not
                    // matter; pairs compare key first, so {a:9} ranks below {b:0} whatever the
                    // values.
                    List<Map.Entry<String, Value>> a = new ArrayList<>(new TreeMap<>(left.getMapValue().getFieldsMap()).entrySet());
                    List<Map.Entry<String, Value>> b = new ArrayList<>(new TreeMap<>(right.getMapValue().getFieldsMap()).entrySet());
                    for (int i = 0; i < a.size() && i < b.size(); i++) {
                        int byEntry = a.get(i).getKey().compareTo(b.get(i).getKey());
                        if (byEntry == 0) {
                            byEntry = order(a.get(i).getValue(), b.get(i).getValue());
                        }
                        if (byEntry != 0) {
                            return byEntry;
                        }
                    }
                    return Integer.compare(a.size(), b.size());
                }
        }
    }

    /**
     * Lexicographic order, so [1,2] ranks below [1,3] and below [1,2,3].
     */
    private static int compareLists(List<Value> a, List<Value> b) {
        for (int i = 0; i < a.size() && i < b.size(); i++) {
            int byElement = order(a.get(i), b.get(i));
            if (byElement != 0) {
                return byElement;
            }
        }
        return Integer.compare(a.size(), b.size());
    }

    private static int compareNumbers(Value left, Value right) {
        // Two integers compare exactly as longs, without the double or BigDecimal steps.
        if (left.hasIntegerValue() && right.hasIntegerValue()) {
            return Long.compare(left.getIntegerValue(), right.getIntegerValue());
        }
        // The values are widened to double only for the NaN and infinity checks below.
        double a = left.hasIntegerValue() ? left.getIntegerValue() : left.getDoubleValue();
        double b = right.hasIntegerValue() ? right.getIntegerValue() : right.getDoubleValue();
        if (Double.isNaN(a) || Double.isNaN(b)) {
            // A NaN ranks below any other number: with a NaN and b 1, this is
            // Boolean.compare(false, true), which is -1. Two NaNs give 0.
            return Boolean.compare(Double.isNaN(b), Double.isNaN(a));
        }
        if (Double.isInfinite(a) || Double.isInfinite(b)) {
            // BigDecimal cannot hold an infinity, so infinities are settled here.
            return Double.compare(a, b);
        }
        // Exact, so a long beyond a double's precision still orders right against a double.
        return decimal(left).compareTo(decimal(right));
    }

    private static BigDecimal decimal(Value number) {
        // new BigDecimal(double) keeps the exact binary value, and compareTo ignores scale, so
        // integer 1 equals 1.0 and -0.0 equals integer 0.
        return number.hasIntegerValue() ? BigDecimal.valueOf(number.getIntegerValue()) : new BigDecimal(number.getDoubleValue());
    }

    /**
     * Integers and doubles share NUMBER, so a mixed pair reaches compareNumbers. A value with no
     * type set is rejected.
     */
    private static ValueKind kindOf(Value value) {
        switch (value.getValueTypeCase()) {
            case NULL_VALUE:
                return ValueKind.NULL;
            case BOOLEAN_VALUE:
                return ValueKind.BOOLEAN;
            case INTEGER_VALUE:
            case DOUBLE_VALUE:
                return ValueKind.NUMBER;
            case TIMESTAMP_VALUE:
                return ValueKind.TIMESTAMP;
            case STRING_VALUE:
                return ValueKind.STRING;
            case BYTES_VALUE:
                return ValueKind.BYTES;
            case REFERENCE_VALUE:
                return ValueKind.REFERENCE;
            case GEO_POINT_VALUE:
                return ValueKind.GEO_POINT;
            case ARRAY_VALUE:
                return ValueKind.ARRAY;
            case MAP_VALUE:
                return ValueKind.MAP;
            default:
                throw new IllegalArgumentException("Value of no comparable kind: " + value.getValueTypeCase());
        }
    }
}
