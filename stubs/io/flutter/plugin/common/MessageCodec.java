/*
 * Stand-in for the Flutter embedding's MessageCodec (io.flutter, not served on Maven Central): turns
 * a channel's messages into bytes and back.
 */
package io.flutter.plugin.common;

import java.nio.ByteBuffer;

public interface MessageCodec<T> {
    /** A null message is sent as no bytes (null). */
    ByteBuffer encodeMessage(T message);

    T decodeMessage(ByteBuffer message);
}
