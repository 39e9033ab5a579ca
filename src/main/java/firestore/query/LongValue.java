/*
 * Immutable holder of one long with value equality. Equal values give equal Long.hashCode results,
 * and toString yields text such as "LongValue(value=5)".
 */
package firestore.query;

public final class LongValue {
    public final long value;

    public LongValue(long j) {
        this.value = j;
    }

    public final boolean equals(Object obj) {
        if (this != obj) {
            return (obj instanceof LongValue) && this.value == ((LongValue) obj).value;
        }
        return true;
    }

    public final int hashCode() {
        return Long.hashCode(this.value);
    }

    public final String toString() {
        return "LongValue(value=" + this.value + ")";
    }
}
