package app.mutation;

import app.model.FieldPointer;
import app.time.LocalTimestamp;

import com.google.firestore.v1.DocumentTransform;
import com.google.firestore.v1.Value;

/**
 * A server-side transform of one field.
 */
public interface FieldOperation {
    /** The value the transform must be based on when replayed, or null if it needs none. */
    Value computeBase(Value previous);

    /** The field's value in the local view after the transform. */
    Value applyToLocalView(Value previous, LocalTimestamp localWriteTime);

    DocumentTransform.FieldTransform encode(FieldPointer path);
}
