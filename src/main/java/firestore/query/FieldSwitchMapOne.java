/*
 * Table filled once at class load and indexed by ValueKind ordinal. Ordinal 0 gives label 1, and
 * every other slot keeps the default 0.
 */
package firestore.query;

import firestore.model.ValueKind;

public abstract class FieldSwitchMapOne {
    // Maps ValueKind ordinals to switch case labels.
    public static final int[] $SwitchMap$firestore$model$ValueKind;

    static {
        int[] is = new int[ValueKind.values().length];
        try {
            is[0] = 1;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$firestore$model$ValueKind = is;
    }
}
