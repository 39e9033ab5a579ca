/*
 * Stand-in for the Flutter engine's DartExecutor (io.flutter, not served on Maven Central), a plain
 * stand-in for the engine: no Dart program runs. Messages are routed in this process between two
 * ends: the platform end (this executor, or getBinaryMessenger()), which the app's channels use, and
 * the Dart end (getDartSide()), which code playing the Dart program uses. A message sent on one end
 * goes, on the sending thread, to the handler registered under its channel name on the other end;
 * that handler's reply (once only) comes back to the sender's callback, and a channel nobody handles
 * replies null.
 */
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class DartExecutor implements BinaryMessenger {
    private final Side platform = new Side();
    private final Side dart = new Side();
    private DartEntrypoint entrypoint;

    public DartExecutor() {
        platform.peer = dart;
        dart.peer = platform;
    }

    /** The platform end, which the app's channels use. */
    public BinaryMessenger getBinaryMessenger() {
        return platform;
    }

    /** The Dart end: what is sent here reaches the app's handlers, and its handlers get what the app sends. */
    public BinaryMessenger getDartSide() {
        return dart;
    }

    @Override
    public void send(String channel, ByteBuffer message, BinaryReply callback) {
        platform.send(channel, message, callback);
    }

    @Override
    public void setMessageHandler(String channel, BinaryMessageHandler handler) {
        platform.setMessageHandler(channel, handler);
    }

    /** Marks the entrypoint as started; only the first call counts, as there is no Dart to run. */
    public void executeDartEntrypoint(DartEntrypoint dartEntrypoint) {
        if (entrypoint == null) entrypoint = dartEntrypoint;
    }

    public boolean isExecutingDart() {
        return entrypoint != null;
    }

    /** Drops the handlers of both ends, as the engine goes away. */
    public void detach() {
        platform.handlers.clear();
        dart.handlers.clear();
    }

    public static class DartEntrypoint {
        public final String pathToBundle;
        public final String dartEntrypointFunctionName;

        public DartEntrypoint(String pathToBundle, String dartEntrypointFunctionName) {
            this.pathToBundle = pathToBundle;
            this.dartEntrypointFunctionName = dartEntrypointFunctionName;
        }
    }

    private static final class Side implements BinaryMessenger {
        final Map<String, BinaryMessageHandler> handlers = new ConcurrentHashMap<>();
        Side peer;

        @Override
        public void send(String channel, ByteBuffer message, BinaryReply callback) {
            BinaryMessageHandler handler = peer.handlers.get(channel);
            if (handler == null) {
                if (callback != null) callback.reply(null);
                return;
            }
            AtomicBoolean replied = new AtomicBoolean();
            handler.onMessage(message, reply -> {
                if (replied.getAndSet(true)) throw new IllegalStateException("Reply already submitted");
                if (callback != null) callback.reply(reply);
            });
        }

        @Override
        public void setMessageHandler(String channel, BinaryMessageHandler handler) {
            if (handler == null) handlers.remove(channel);
            else handlers.put(channel, handler);
        }
    }
}
