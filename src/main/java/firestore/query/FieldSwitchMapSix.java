/*
 * Table filled once at class load and indexed by ValueKind ordinal. Labels 1 to 6 go, in order, to
 * ordinals 0, 9, 4, 5, 2 and 3, and any ordinal not listed reads 0. ValueKind needs at least ten
 * constants.
 */
package firestore.query;

import firestore.model.ValueKind;

public abstract class FieldSwitchMapSix {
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
        try {
            is[4] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            is[5] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            is[2] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            is[3] = 6;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$firestore$model$ValueKind = is;
    }
}
