package app.mutation;

import app.model.DocKey;
import app.model.StoredDocument;
import app.time.LocalTimestamp;

import java.util.HashSet;
import java.util.List;

/**
 * The changes of one local write, with the base changes that keep transformed fields' current
 * values, under one batch id.
 */
public final class ChangeBatch {
    public final int batchId;
    public final LocalTimestamp localWriteTime;
    public final List<Change> baseChanges;
    public final List<Change> changes;

    public ChangeBatch(int batchId, LocalTimestamp localWriteTime, List<Change> baseChanges, List<Change> changes) {
        this.batchId = batchId;
        this.localWriteTime = localWriteTime;
        this.baseChanges = baseChanges;
        this.changes = changes;
    }

    public HashSet<DocKey> keys() {
        HashSet<DocKey> keys = new HashSet<>();
        for (Change change : changes) {
            keys.add(change.key);
        }
        return keys;
    }

    /** Applies the base changes, then the changes, of the document's key; returns the changed fields. */
    public ChangedFields applyToLocalView(StoredDocument document, ChangedFields mask) {
        for (Change change : baseChanges) {
            if (change.key.equals(document.key)) {
                mask = change.applyToLocalView(document, mask, localWriteTime);
            }
        }
        for (Change change : changes) {
            if (change.key.equals(document.key)) {
                mask = change.applyToLocalView(document, mask, localWriteTime);
            }
        }
        return mask;
    }
}
