package app.collect;

import java.util.Objects;

/**
 * Collects elements with their counts for a RegularCountedCollection. Once built, further adds go
 * to a copy, so the built collection stays as it was.
 */
public final class CountedCollectionBuilder {
    public ObjectCountMap contents;
    public boolean buildInvoked;

    public CountedCollectionBuilder add(Object element) {
        return addCopies(1, element);
    }

    public CountedCollectionBuilder addCopies(int occurrences, Object element) {
        Objects.requireNonNull(element);
        if (occurrences < 0) {
            throw new IllegalArgumentException("occurrences cannot be negative: " + occurrences);
        }
        if (occurrences == 0) {
            return this;
        }
        if (buildInvoked) {
            contents = contents.copy();
            buildInvoked = false;
        }
        contents.add(element, occurrences);
        return this;
    }
}
