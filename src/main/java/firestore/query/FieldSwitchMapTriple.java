/*
 * Table filled once at class load and indexed by ValueKind ordinal. Ordinals 5, 6 and 9 give
 * labels 1, 2 and 3, and all others stay 0. ValueKind needs at least ten constants.
 */
package firestore.query;

import firestore.model.ValueKind;

public abstract class FieldSwitchMapTriple {
    // Maps ValueKind ordinals to switch case labels.
    public static final int[] $SwitchMap$firestore$model$ValueKind;

    static {
        int[] is = new int[ValueKind.values().length];
        try {
            is[5] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            is[6] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            is[9] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$firestore$model$ValueKind = is;
    }
}
