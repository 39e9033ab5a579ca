package app.mutation;

import app.model.DocKey;
import app.model.FieldPointer;
import app.model.FieldValues;
import app.model.StoredDocument;
import app.time.LocalTimestamp;

import com.google.firestore.v1.Value;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A write to one document. With no mask it sets the whole document to value, or deletes it when
 * value is null; with a mask it patches just the masked fields (a masked field absent from value is
 * removed). Field transforms run after either.
 */
public class Change {
    public final DocKey key;
    public final FieldValues value;
    public final ChangedFields mask;
    public final ChangeCondition precondition;
    public final List<FieldChange> fieldTransforms;

    public Change(DocKey key, FieldValues value, ChangedFields mask, ChangeCondition precondition, List<FieldChange> fieldTransforms) {
        this.key = key;
        this.value = value;
        this.mask = mask;
        this.precondition = precondition;
        this.fieldTransforms = fieldTransforms;
    }

    /**
     * Applies this change to the local view of the document. Returns the fields changed so far:
     * null once the whole document is replaced, else previousMask with this change's fields added.
     * A change whose precondition fails leaves both as they were.
     */
    public ChangedFields applyToLocalView(StoredDocument document, ChangedFields previousMask, LocalTimestamp localWriteTime) {
        if (precondition != null && !precondition.isValidFor(document)) {
            return previousMask;
        }
        Map<FieldPointer, Value> transformed = new LinkedHashMap<>();
        for (FieldChange transform : fieldTransforms) {
            transformed.put(transform.fieldPath, transform.operation.applyToLocalView(document.data.get(transform.fieldPath), localWriteTime));
        }
        document.hasLocalMutations = true;
        if (mask == null) {
            document.found = value != null;
            document.missing = value == null;
            document.data = value == null ? new FieldValues() : new FieldValues(value.build().getMapValue());
        } else {
            for (FieldPointer field : mask.fields) {
                document.data.set(field, value.get(field));
            }
            document.found = true;
            document.missing = false;
        }
        for (Map.Entry<FieldPointer, Value> entry : transformed.entrySet()) {
            document.data.set(entry.getKey(), entry.getValue());
        }
        if (mask == null || previousMask == null) {
            return null;
        }
        Set<FieldPointer> fields = new LinkedHashSet<>(previousMask.fields);
        fields.addAll(mask.fields);
        fields.addAll(transformed.keySet());
        return new ChangedFields(fields);
    }

    /**
     * The change that turns the remote document into this local view: none without local changes
     * or with no changed field; a set or delete when the whole document changed (null mask); else a
     * patch of the changed fields on an existing document.
     */
    public static Change calculateOverlay(StoredDocument document, ChangedFields mask) {
        if (!document.hasLocalMutations || (mask != null && mask.fields.isEmpty())) {
            return null;
        }
        if (mask == null) {
            FieldValues value = document.found ? new FieldValues(document.data.build().getMapValue()) : null;
            return new Change(document.key, value, null, null, Collections.emptyList());
        }
        FieldValues patch = new FieldValues();
        for (FieldPointer field : mask.fields) {
            Value value = document.data.get(field);
            if (value != null) {
                patch.set(field, value);
            }
        }
        return new PatchChange(document.key, patch, mask, new ChangeCondition(null, Boolean.TRUE));
    }
}
