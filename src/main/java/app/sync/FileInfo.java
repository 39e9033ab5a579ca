package app.sync;

import local.SyncEngine;

/** A Firestore client's parts; syncEngine is null until the client has started. */
public final class FileInfo {
    public SyncEngine syncEngine;

    public FileInfo() {}

    public FileInfo(SyncEngine syncEngine) {
        this.syncEngine = syncEngine;
    }
}
