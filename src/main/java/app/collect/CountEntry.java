package app.collect;

/**
 * An element of a counting collection and how often it occurs.
 */
public final class CountEntry {
    public final Object element;
    private final int count;

    public CountEntry(Object element, int count) {
        this.element = element;
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
