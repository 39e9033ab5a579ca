/*
 * Table filled once at class load and indexed by Comparison ordinal. It reverses the first three
 * ordinals: 2 gives 1, 1 gives 2 and 0 gives 3, and others stay 0. Comparison needs at least three
 * constants.
 */
package firestore.query;

import firestore.core.Comparison;

public abstract class OperatorSwitchMap {
    // Maps Comparison ordinals to switch case labels.
    public static final int[] $SwitchMap$firestore$core$Comparison;

    static {
        int[] is = new int[Comparison.values().length];
        try {
            is[2] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            is[1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            is[0] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$firestore$core$Comparison = is;
    }
}
