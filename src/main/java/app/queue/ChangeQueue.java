package app.queue;

import app.local.IndexTracker;
import app.local.LocalEncoder;
import app.local.SqlDatabase;

/**
 * One user's queue of local writes waiting for the server; batch ids count up from 1.
 */
public final class ChangeQueue {
    public int nextBatchId = 1;
    public final LocalEncoder encoder;
    public final SqlDatabase db;
    public final String uid;
    public final IndexTracker indexTracker;

    public ChangeQueue(SqlDatabase db, LocalEncoder encoder, String uid, IndexTracker indexTracker) {
        this.db = db;
        this.encoder = encoder;
        this.uid = uid;
        this.indexTracker = indexTracker;
    }
}
