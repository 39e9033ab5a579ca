package app.model;

import java.util.List;

/**
 * The key of a document: the segments of its path, collection and document id alternating.
 */
public final class DocKey {
    public final List<String> path;

    public DocKey(List<String> path) {
        this.path = List.copyOf(path);
    }

    /** The path of the collection that holds the document. */
    public List<String> collectionPath() {
        return path.subList(0, path.size() - 1);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DocKey && path.equals(((DocKey) o).path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }

    @Override
    public String toString() {
        return String.join("/", path);
    }
}
