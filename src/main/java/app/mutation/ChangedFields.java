/*
 * Wraps the set of field pointers a change touches, keeping the given set itself.
 */
package app.mutation;

import app.model.FieldPointer;

import java.util.Set;

/**
 * The fields a change touches.
 */
public final class ChangedFields {
    public final Set<FieldPointer> fields;

    public ChangedFields(Set<FieldPointer> fields) {
        this.fields = fields;
    }
}
