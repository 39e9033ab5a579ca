/*
 * Base of read-only counting collections: add always throws UnsupportedOperationException, and
 * final stops subclasses from reopening it.
 */
package app.collect;

import java.util.AbstractCollection;

/**
 * An immutable counting collection.
 */
public abstract class CountedCollection extends AbstractCollection<Object> implements CountingCollection {
    @Override
    public final boolean add(Object element) {
        throw new UnsupportedOperationException();
    }
}
