/*
 * Table filled once at class load and indexed by ValueKind ordinal. Ordinal 5 gives label 1, and
 * all other slots stay 0. ValueKind needs at least six constants.
 */
package firestore.query;

import firestore.model.ValueKind;

public abstract class FieldSwitchMapSingle {
    // Maps ValueKind ordinals to switch case labels.
    public static final int[] $SwitchMap$firestore$model$ValueKind;

    static {
        int[] is = new int[ValueKind.values().length];
        try {
            is[5] = 1;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$firestore$model$ValueKind = is;
    }
}
