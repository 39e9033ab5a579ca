/*
 * Table filled once at class load and indexed by ValueKind ordinal. Ordinal 0 gives 1, ordinal 1
 * gives 2, and every other slot reads 0.
 */
package firestore.query;

import firestore.model.ValueKind;

public abstract class OrderSwitchMap {
    // Maps ValueKind ordinals to switch case labels.
    public static final int[] $SwitchMap$firestore$model$ValueKind;

    static {
        int[] is = new int[ValueKind.values().length];
        try {
            is[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            is[1] = 2;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$firestore$model$ValueKind = is;
    }
}
