package app.local;

import app.queue.ChangeQueue;
import app.store.DocumentStore;

/**
 * The local store as local writes use it: the database, the remote documents, the local view over
 * them and its overlays (one DocumentStore serves all three), and the mutation queue.
 */
public final class LocalWriter {
    public final SqlDatabase persistence;
    public final DocumentStore remoteDocuments;
    public final DocumentStore localDocuments;
    public final DocumentStore overlays;
    public final ChangeQueue changeQueue;

    public LocalWriter(SqlDatabase persistence, DocumentStore documents, ChangeQueue changeQueue) {
        this.persistence = persistence;
        this.remoteDocuments = documents;
        this.localDocuments = documents;
        this.overlays = documents;
        this.changeQueue = changeQueue;
    }
}
