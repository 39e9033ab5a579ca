package app.local;

import app.remote.ProtoEncoder;

/**
 * Encodes what the local store keeps, with the remote serializer for changes.
 */
public final class LocalEncoder {
    public final ProtoEncoder serializer;

    public LocalEncoder(ProtoEncoder serializer) {
        this.serializer = serializer;
    }
}
