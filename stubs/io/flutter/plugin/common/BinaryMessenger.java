/*
 * Stand-in for the Flutter embedding's BinaryMessenger (io.flutter, not served on Maven Central):
 * sends a channel's messages as bytes and takes the handler of a channel name. See DartExecutor for
 * how messages are routed in this process.
 */
package io.flutter.plugin.common;

import java.nio.ByteBuffer;

public interface BinaryMessenger {
    /** Sends message on channel; callback, if any, gets the reply (null when nothing handles it). */
    void send(String channel, ByteBuffer message, BinaryReply callback);

    /** Handles the messages that arrive on channel; null removes the handler. */
    void setMessageHandler(String channel, BinaryMessageHandler handler);

    interface BinaryReply {
        void reply(ByteBuffer reply);
    }

    interface BinaryMessageHandler {
        void onMessage(ByteBuffer message, BinaryReply reply);
    }
}
