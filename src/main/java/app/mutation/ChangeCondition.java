package app.mutation;

import app.model.StoredDocument;

import firestore.core.SnapshotVersion;

/**
 * What a document must be for a change to apply: at a given update time, or existing (or not).
 * Both null: no condition.
 */
public final class ChangeCondition {
    public final SnapshotVersion updateTime;
    public final Boolean exists;

    public ChangeCondition(SnapshotVersion updateTime, Boolean exists) {
        this.updateTime = updateTime;
        this.exists = exists;
    }

    public boolean isValidFor(StoredDocument document) {
        if (updateTime != null) {
            return document.found && updateTime.equals(document.version);
        }
        return exists == null || exists == document.found;
    }
}
