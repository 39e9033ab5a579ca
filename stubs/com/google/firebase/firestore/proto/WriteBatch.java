/*
 * Stand-in for Firestore's local WriteBatch proto (firebase-firestore is not on Maven Central): a
 * batch id, its writes, the local write time and the base writes, written in protobuf wire format
 * as fields 1 to 4.
 */
package com.google.firebase.firestore.proto;

import com.google.firestore.v1.Write;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.L1_2;
import com.google.protobuf.Timestamp;
import com.google.protobuf.X0_2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

public final class WriteBatch extends L1_2 {
    private int batchId;
    private final List<Write> writes = new ArrayList<>();
    private Timestamp localWriteTime;
    private final List<Write> baseWrites = new ArrayList<>();

    public static X0_2 newBuilder() {
        return new X0_2(new WriteBatch()) {
            @Override
            protected L1_2 copy(L1_2 message) {
                WriteBatch from = (WriteBatch) message;
                WriteBatch to = new WriteBatch();
                to.batchId = from.batchId;
                to.writes.addAll(from.writes);
                to.localWriteTime = from.localWriteTime;
                to.baseWrites.addAll(from.baseWrites);
                return to;
            }
        };
    }

    public void setBatchId(int batchId) {
        this.batchId = batchId;
    }

    /**
     * A null time is stored here and then left out by toByteArray, whereas protobuf's generated
     * lite setter rejects null at once with a NullPointerException.
     */
    public void setLocalWriteTime(Timestamp localWriteTime) {
        this.localWriteTime = localWriteTime;
    }

    public void addWrites(Write write) {
        writes.add(write);
    }

    public void addBaseWrites(Write write) {
        baseWrites.add(write);
    }

    @Override
    public byte[] toByteArray() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        CodedOutputStream out = CodedOutputStream.newInstance(bytes);
        try {
            if (batchId != 0) {
                out.writeInt32(1, batchId);
            }
            for (Write write : writes) {
                out.writeMessage(2, write);
            }
            if (localWriteTime != null) {
                out.writeMessage(3, localWriteTime);
            }
            for (Write write : baseWrites) {
                out.writeMessage(4, write);
            }
            out.flush();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return bytes.toByteArray();
    }
}
