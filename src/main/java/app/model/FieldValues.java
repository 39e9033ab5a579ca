package app.model;

import app.mutation.ChangedFields;

import com.google.firestore.v1.MapValue;
import com.google.firestore.v1.Value;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The fields of a document as one map value; nested fields are reached through their pointers.
 */
public final class FieldValues {
    private Value root;

    public FieldValues() {
        this(MapValue.getDefaultInstance());
    }

    public FieldValues(MapValue fields) {
        root = Value.newBuilder().setMapValue(fields).build();
    }

    /** The field's value, or null when the document has no such field. */
    public Value get(FieldPointer path) {
        Value value = root;
        for (String segment : path.segments) {
            if (!value.hasMapValue()) {
                return null;
            }
            value = value.getMapValue().getFieldsMap().get(segment);
            if (value == null) {
                return null;
            }
        }
        return value;
    }

    /** Sets the field, making the maps above it as needed; a null value removes the field. */
    public void set(FieldPointer path, Value value) {
        root = Value.newBuilder().setMapValue(put(root.getMapValue(), path.segments, 0, value)).build();
    }

    private static MapValue put(MapValue map, List<String> segments, int i, Value value) {
        MapValue.Builder builder = map.toBuilder();
        String segment = segments.get(i);
        if (i == segments.size() - 1) {
            if (value == null) {
                builder.removeFields(segment);
            } else {
                builder.putFields(segment, value);
            }
        } else {
            Value child = map.getFieldsMap().get(segment);
            MapValue childMap = child != null && child.hasMapValue() ? child.getMapValue() : MapValue.getDefaultInstance();
            builder.putFields(segment, Value.newBuilder().setMapValue(put(childMap, segments, i + 1, value)).build());
        }
        return builder.build();
    }

    public Value build() {
        return root;
    }

    /** The pointers of every leaf field of the map; an empty nested map counts as a leaf. */
    public static ChangedFields extractFieldMask(MapValue fields) {
        Set<FieldPointer> mask = new LinkedHashSet<>();
        collect(fields, new ArrayList<>(), mask);
        return new ChangedFields(mask);
    }

    private static void collect(MapValue fields, List<String> prefix, Set<FieldPointer> mask) {
        for (Map.Entry<String, Value> entry : fields.getFieldsMap().entrySet()) {
            List<String> path = new ArrayList<>(prefix);
            path.add(entry.getKey());
            Value value = entry.getValue();
            if (value.hasMapValue() && value.getMapValue().getFieldsCount() > 0) {
                collect(value.getMapValue(), path, mask);
            } else {
                mask.add(new FieldPointer(path.toArray(new String[0])));
            }
        }
    }
}
