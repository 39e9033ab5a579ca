package app.model;

import java.util.List;

/**
 * The path of a field inside a document, one segment per nesting level.
 */
public final class FieldPointer {
    public final List<String> segments;

    public FieldPointer(String... segments) {
        this.segments = List.of(segments);
    }

    /** The dotted form, as a field mask names the field. */
    public String canonical() {
        return String.join(".", segments);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FieldPointer && segments.equals(((FieldPointer) o).segments);
    }

    @Override
    public int hashCode() {
        return segments.hashCode();
    }
}
