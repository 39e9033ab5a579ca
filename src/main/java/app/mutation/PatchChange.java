package app.mutation;

import app.model.DocKey;
import app.model.FieldValues;

import java.util.Collections;

/**
 * A change to the masked fields of a document, with no transforms.
 */
public final class PatchChange extends Change {
    public PatchChange(DocKey key, FieldValues value, ChangedFields mask, ChangeCondition precondition) {
        super(key, value, mask, precondition, Collections.emptyList());
    }
}
