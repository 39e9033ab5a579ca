package app.local;

import app.model.StoredDocument;
import app.mutation.ChangedFields;

/**
 * A document in the local view and the fields its overlay changed (null: the whole document).
 */
public final class DocumentEntry {
    public final StoredDocument document;
    public final ChangedFields mask;

    public DocumentEntry(StoredDocument document, ChangedFields mask) {
        this.document = document;
        this.mask = mask;
    }
}
