/*
 * Immutable holder of one double with value equality. equals uses Double.compare, so NaN equals
 * NaN and 0.0 differs from -0.0, which agrees with Double.hashCode.
 */
package firestore.query;

public final class DoubleValue {
    public final double value;

    public DoubleValue(double d) {
        this.value = d;
    }

    public final boolean equals(Object obj) {
        if (this != obj) {
            return (obj instanceof DoubleValue) && Double.compare(this.value, ((DoubleValue) obj).value) == 0;
        }
        return true;
    }

    public final int hashCode() {
        return Double.hashCode(this.value);
    }

    public final String toString() {
        return "DoubleValue(value=" + this.value + ")";
    }
}
