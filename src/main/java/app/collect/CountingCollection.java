package app.collect;

import java.util.Collection;
import java.util.Set;

/**
 * A collection that counts how often each element occurs.
 */
public interface CountingCollection extends Collection<Object> {
    /** The distinct elements. */
    Set<Object> elementSet();

    /** One entry per distinct element, with its count. */
    Set<CountEntry> entrySet();
}
