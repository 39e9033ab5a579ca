/*
 * Holds one document's key, version, fields and state flags as mutable fields, so changes can
 * rewrite it in place. copy gives a separate snapshot to change without touching this one.
 */
package app.model;

import firestore.core.SnapshotVersion;

/**
 * A document as the local store holds it: found (with data), known missing, or invalid (never
 * read). Local changes apply to it in place.
 */
public final class StoredDocument {
    public final DocKey key;
    public SnapshotVersion version;
    public FieldValues data;
    public boolean found;
    public boolean missing;
    public boolean hasLocalMutations;

    private StoredDocument(DocKey key, SnapshotVersion version, FieldValues data, boolean found, boolean missing) {
        this.key = key;
        this.version = version;
        this.data = data;
        this.found = found;
        this.missing = missing;
    }

    /**
     * Starts at the minimum version with empty fields and both flags false, so isValid returns
     * false.
     */
    public static StoredDocument invalid(DocKey key) {
        return new StoredDocument(key, SnapshotVersion.Companion.getMIN(), new FieldValues(), false, false);
    }

    public static StoredDocument found(DocKey key, SnapshotVersion version, FieldValues data) {
        return new StoredDocument(key, version, data, true, false);
    }

    public boolean isValid() {
        return found || missing;
    }

    public void setVersion(SnapshotVersion version) {
        this.version = version;
    }

    public StoredDocument copy() {
        // Rebuilds FieldValues from the current map, so set calls on the copy never reach this
        // document's data. hasLocalMutations is copied after construction because the constructor
        // does not take it.
        StoredDocument copy = new StoredDocument(key, version, new FieldValues(data.build().getMapValue()), found, missing);
        copy.hasLocalMutations = hasLocalMutations;
        return copy;
    }
}
