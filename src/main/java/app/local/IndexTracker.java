package app.local;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The collection-parent index: for each collection id, the paths of the documents (or the root)
 * that hold a collection of that id.
 */
public final class IndexTracker {
    public final Map<String, Set<List<String>>> parents = new HashMap<>();

    public void record(List<String> collectionPath) {
        String collectionId = collectionPath.get(collectionPath.size() - 1);
        List<String> parent = new ArrayList<>(collectionPath.subList(0, collectionPath.size() - 1));
        parents.computeIfAbsent(collectionId, id -> new HashSet<>()).add(parent);
    }
}
