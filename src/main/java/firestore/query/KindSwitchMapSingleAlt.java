/*
 * Table filled once at class load and indexed by ValueKind ordinal. Ordinal 0 maps to label 1, and
 * every other ordinal maps to 0.
 */
package firestore.query;

import firestore.model.ValueKind;

public abstract class KindSwitchMapSingleAlt {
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
