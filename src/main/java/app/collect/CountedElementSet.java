/*
 * A set view of an ObjectCountMap's distinct keys; it copies nothing and reads the keys and size
 * on each call.
 */
package app.collect;

import java.util.AbstractSet;
import java.util.Arrays;
import java.util.Iterator;

/**
 * The distinct elements of a RegularCountedCollection.
 */
public final class CountedElementSet extends AbstractSet<Object> {
    private final ObjectCountMap contents;

    CountedElementSet(ObjectCountMap contents) {
        this.contents = contents;
    }

    @Override
    public Iterator<Object> iterator() {
        // Slots from size onward are spare capacity, so the list stops at size.
        return Arrays.asList(contents.keys).subList(0, contents.size).iterator();
    }

    @Override
    public int size() {
        return contents.size;
    }
}
