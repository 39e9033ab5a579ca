package app.local;

import app.model.DocKey;

import java.util.Map;

/**
 * The outcome of a local write: its batch id and the changed documents' local views.
 */
public final class WriteResult {
    public final int batchId;
    public final Map<DocKey, DocumentEntry> views;

    private WriteResult(int batchId, Map<DocKey, DocumentEntry> views) {
        this.batchId = batchId;
        this.views = views;
    }

    public static WriteResult of(int batchId, Map<DocKey, DocumentEntry> views) {
        return new WriteResult(batchId, views);
    }
}
