package app.mutation;

import app.model.FieldPointer;

/**
 * A transform of the field at a path.
 */
public final class FieldChange {
    public final FieldPointer fieldPath;
    public final FieldOperation operation;

    public FieldChange(FieldPointer fieldPath, FieldOperation operation) {
        this.fieldPath = fieldPath;
        this.operation = operation;
    }
}
