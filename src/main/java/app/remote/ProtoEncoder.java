/*
 * Turns a Change into a Write proto. The document name joins the database name and the key's
 * slash-joined path. A change with neither value nor mask becomes a delete; any other becomes an
 * update carrying the value's fields and, for a patch, a field mask. Transforms and a precondition
 * are then added.
 */
package app.remote;

import app.model.FieldPointer;
import app.mutation.Change;
import app.mutation.FieldChange;
import app.time.LocalTimestamp;

import com.google.firestore.v1.Document;
import com.google.firestore.v1.DocumentMask;
import com.google.firestore.v1.Precondition;
import com.google.firestore.v1.Write;
import com.google.protobuf.Timestamp;

/**
 * Encodes changes as the backend's Write protos, naming documents under the database.
 */
public final class ProtoEncoder {
    public final String databaseName;

    public ProtoEncoder(String databaseName) {
        this.databaseName = databaseName;
    }

    /**
     * The local time's seconds and nanos copy straight into the protobuf Timestamp.
     */
    public static Timestamp toTimestamp(LocalTimestamp time) {
        return Timestamp.newBuilder().setSeconds(time.seconds).setNanos(time.nanos).build();
    }

    public Write encode(Change change) {
        Write.Builder write = Write.newBuilder();
        String name = databaseName + "/documents/" + change.key;
        if (change.value == null && change.mask == null) {
            write.setDelete(name);
        } else {
            // For a patch, the mask's dotted paths tell the backend which fields to replace; a
            // masked field missing from the value is removed.
            write.setUpdate(Document.newBuilder().setName(name).putAllFields(change.value.build().getMapValue().getFieldsMap()));
            if (change.mask != null) {
                DocumentMask.Builder mask = DocumentMask.newBuilder();
                for (FieldPointer field : change.mask.fields) {
                    mask.addFieldPaths(field.canonical());
                }
                write.setUpdateMask(mask);
            }
        }
        for (FieldChange transform : change.fieldTransforms) {
            write.addUpdateTransforms(transform.operation.encode(transform.fieldPath));
        }
        // An update-time precondition takes precedence over exists when both are set; with
        // neither, no current-document condition is sent.
        if (change.precondition != null && change.precondition.updateTime != null) {
            write.setCurrentDocument(Precondition.newBuilder().setUpdateTime(change.precondition.updateTime.getTimestamp()));
        } else if (change.precondition != null && change.precondition.exists != null) {
            write.setCurrentDocument(Precondition.newBuilder().setExists(change.precondition.exists));
        }
        return write.build();
    }
}
