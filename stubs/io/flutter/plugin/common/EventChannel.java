/*
 * Stand-in for the Flutter embedding's EventChannel (io.flutter, not served on Maven Central): a
 * stream of events on a named channel. The listener sends the method call "listen" (or "cancel")
 * on the channel; events then go to the listener's handler of that channel name as success or
 * error envelopes, and the end of the stream as a message without bytes.
 */
package io.flutter.plugin.common;

public final class EventChannel {
    private final BinaryMessenger messenger;
    private final String name;
    private final MethodCodec codec = StandardMethodCodec.INSTANCE;

    public EventChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setStreamHandler(StreamHandler handler) {
        if (handler == null) {
            messenger.setMessageHandler(name, null);
            return;
        }
        Sink[] active = new Sink[1];
        messenger.setMessageHandler(name, (message, reply) -> {
            MethodCall call = codec.decodeMethodCall(message);
            try {
                if (call.method.equals("listen")) {
                    // A new listener replaces the one before it.
                    if (active[0] != null) {
                        active[0].closed = true;
                        handler.onCancel(null);
                    }
                    active[0] = new Sink();
                    handler.onListen(call.arguments, active[0]);
                    reply.reply(codec.encodeSuccessEnvelope(null));
                } else if (call.method.equals("cancel")) {
                    if (active[0] == null) {
                        reply.reply(codec.encodeErrorEnvelope("error", "No active stream to cancel", null));
                        return;
                    }
                    active[0].closed = true;
                    active[0] = null;
                    handler.onCancel(call.arguments);
                    reply.reply(codec.encodeSuccessEnvelope(null));
                } else {
                    reply.reply(null);
                }
            } catch (RuntimeException error) {
                reply.reply(codec.encodeErrorEnvelope("error", error.getMessage(), null));
            }
        });
    }

    private final class Sink implements EventSink {
        boolean closed;

        @Override
        public void success(Object event) {
            if (!closed) messenger.send(name, codec.encodeSuccessEnvelope(event), null);
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            if (!closed) messenger.send(name, codec.encodeErrorEnvelope(errorCode, errorMessage, errorDetails), null);
        }

        @Override
        public void endOfStream() {
            if (closed) return;
            closed = true;
            messenger.send(name, null, null);
        }
    }

    public interface StreamHandler {
        void onListen(Object arguments, EventSink events);

        void onCancel(Object arguments);
    }

    public interface EventSink {
        void success(Object event);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void endOfStream();
    }
}
