/*
 * Presents an ObjectCountMap as a read-only multiset: size sums the counts, iteration repeats each
 * key by its count, and elementSet and entrySet give the distinct keys in slot order. EMPTY shares
 * one map made with init(0).
 */
package app.collect;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * An immutable counting collection over an ObjectCountMap; iteration yields each element as often
 * as it occurs, in insertion order.
 */
public final class RegularCountedCollection extends CountedCollection {
    public static final RegularCountedCollection EMPTY = new RegularCountedCollection(emptyMap());

    public final ObjectCountMap contents;

    public RegularCountedCollection(ObjectCountMap contents) {
        this.contents = contents;
    }

    private static ObjectCountMap emptyMap() {
        ObjectCountMap map = new ObjectCountMap();
        map.init(0);
        return map;
    }

    public int count(Object element) {
        return contents.get(element);
    }

    @Override
    public Set<Object> elementSet() {
        return new CountedElementSet(contents);
    }

    @Override
    public Set<CountEntry> entrySet() {
        Set<CountEntry> entries = new LinkedHashSet<>();
        for (int i = 0; i < contents.size; i++) {
            entries.add(new CountEntry(contents.keys[i], contents.values[i]));
        }
        return entries;
    }

    @Override
    public Iterator<Object> iterator() {
        // The whole expansion is built up front, so the iterator is a snapshot; removing through
        // it changes only this list.
        List<Object> all = new ArrayList<>();
        for (int i = 0; i < contents.size; i++) {
            // Key a with count 2 and key b with count 1 iterate as a, a, b.
            for (int n = 0; n < contents.values[i]; n++) {
                all.add(contents.keys[i]);
            }
        }
        return all.iterator();
    }

    @Override
    public int size() {
        int total = 0;
        for (int i = 0; i < contents.size; i++) {
            // Counts occurrences, not distinct elements, and walks every slot on each call.
            total += contents.values[i];
        }
        return total;
    }
}
