package app.wrap;

import app.bytes.ByteSequence;

/**
 * Key material kept apart from plain bytes; kind 12 marks secret key bytes.
 */
public final class ValueWrapper {
    public final ByteSequence bytes;
    public final int kind;

    public ValueWrapper(ByteSequence bytes, int kind) {
        this.bytes = bytes;
        this.kind = kind;
    }

    public int size() {
        return bytes.size();
    }
}
