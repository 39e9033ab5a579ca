package app.store;

import app.local.DocumentEntry;
import app.model.DocKey;
import app.model.StoredDocument;
import app.mutation.Change;
import app.mutation.ChangedFields;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * The documents last read from the server and the overlays that local writes put on them; the
 * local view of a document is the remote one with its overlay applied.
 */
public final class DocumentStore {
    private final Map<DocKey, StoredDocument> documents = new HashMap<>();
    private final Map<DocKey, Change> overlays = new HashMap<>();
    /** The batch whose write made each overlay. */
    public final Map<DocKey, Integer> overlayBatchIds = new HashMap<>();

    public void add(StoredDocument document) {
        documents.put(document.key, document.copy());
    }

    /** Copies of the documents, an invalid one for each key never read. */
    public HashMap<DocKey, StoredDocument> getAll(Set<DocKey> keys) {
        HashMap<DocKey, StoredDocument> result = new HashMap<>();
        for (DocKey key : keys) {
            StoredDocument document = documents.get(key);
            result.put(key, document == null ? StoredDocument.invalid(key) : document.copy());
        }
        return result;
    }

    public void loadOverlays(Map<DocKey, Change> into, Set<DocKey> keys) {
        for (DocKey key : keys) {
            Change overlay = overlays.get(key);
            if (overlay != null) {
                into.put(key, overlay);
            }
        }
    }

    /**
     * Applies each document's overlay to it; the entry's mask is the fields the overlay changed
     * (empty without an overlay). existenceChanged names documents whose existence changed; their
     * overlays are applied like any other.
     */
    public HashMap<DocKey, DocumentEntry> computeViews(Map<DocKey, StoredDocument> documents, Map<DocKey, Change> overlays, Set<DocKey> existenceChanged) {
        HashMap<DocKey, DocumentEntry> views = new HashMap<>();
        for (Map.Entry<DocKey, StoredDocument> entry : documents.entrySet()) {
            StoredDocument document = entry.getValue();
            ChangedFields mask = new ChangedFields(Collections.emptySet());
            Change overlay = overlays.get(entry.getKey());
            if (overlay != null) {
                mask = overlay.applyToLocalView(document, mask, null);
            }
            views.put(entry.getKey(), new DocumentEntry(document, mask));
        }
        return views;
    }

    public void saveOverlays(int batchId, Map<DocKey, Change> overlays) {
        for (Map.Entry<DocKey, Change> entry : overlays.entrySet()) {
            this.overlays.put(entry.getKey(), entry.getValue());
            overlayBatchIds.put(entry.getKey(), batchId);
        }
    }
}
