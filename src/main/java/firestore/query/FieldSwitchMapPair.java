/*
 * Table filled once at class load and indexed by ValueKind ordinal. Ordinal 0 gives 1, ordinal 9
 * gives 2, and all other slots stay 0. ValueKind needs at least ten constants.
 */
package firestore.query;

import firestore.model.ValueKind;

public abstract class FieldSwitchMapPair {
    // Maps ValueKind ordinals to switch case labels.
    public static final int[] $SwitchMap$firestore$model$ValueKind;

    static {
        int[] is = new int[ValueKind.values().length];
        try {
            is[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            is[9] = 2;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$firestore$model$ValueKind = is;
    }
}
