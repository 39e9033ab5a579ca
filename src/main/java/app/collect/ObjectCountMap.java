/*
 * Keeps counts in the parallel arrays keys and values, plus a HashMap from key to slot, so lookups
 * need no scan. add reads keys.length, so init must run first.
 */
package app.collect;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Counts of distinct elements, kept in insertion order: keys[i] occurs values[i] times, for i
 * below size.
 */
public final class ObjectCountMap {
    public Object[] keys;
    public int[] values;
    public int size;
    private final Map<Object, Integer> index = new HashMap<>();

    public void init(int expectedSize) {
        // Math.max keeps at least one slot, so init(0) still leaves room for the first add.
        keys = new Object[Math.max(expectedSize, 1)];
        values = new int[keys.length];
        size = 0;
        index.clear();
    }

    public void ensureCapacity(int minCapacity) {
        if (minCapacity > keys.length) {
            keys = Arrays.copyOf(keys, minCapacity);
            values = Arrays.copyOf(values, minCapacity);
        }
    }

    /** Adds occurrences of a key; returns its count before. */
    public int add(Object key, int occurrences) {
        Integer i = index.get(key);
        // A known key keeps its first slot, so the order is that of first addition.
        if (i != null) {
            int before = values[i];
            values[i] = before + occurrences;
            return before;
        }
        ensureCapacity(Math.max(size + 1, keys.length * 2));
        keys[size] = key;
        values[size] = occurrences;
        index.put(key, size++);
        return 0;
    }

    public int get(Object key) {
        Integer i = index.get(key);
        // A key that was never added counts 0.
        return i == null ? 0 : values[i];
    }

    ObjectCountMap copy() {
        ObjectCountMap copy = new ObjectCountMap();
        // The copy re-adds each live entry in slot order into new arrays, so it shares no storage
        // with this map.
        copy.init(keys.length);
        for (int i = 0; i < size; i++) {
            copy.add(keys[i], values[i]);
        }
        return copy;
    }
}
