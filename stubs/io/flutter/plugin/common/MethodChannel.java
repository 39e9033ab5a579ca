/*
 * Stand-in for the Flutter embedding's MethodChannel (io.flutter, not served on Maven Central):
 * method calls on a named channel in the standard method format. An incoming call goes to the
 * handler with a Result that replies once: success and error as envelopes, notImplemented as no
 * reply bytes; a handler that throws replies an "error" envelope. An outgoing call's reply reaches
 * its Result the same way back (no reply bytes: notImplemented).
 */
package io.flutter.plugin.common;

import android.util.Log;

public class MethodChannel {
    private final BinaryMessenger messenger;
    private final String name;
    private final MethodCodec codec = StandardMethodCodec.INSTANCE;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void invokeMethod(String method, Object arguments) {
        invokeMethod(method, arguments, null);
    }

    public void invokeMethod(String method, Object arguments, Result callback) {
        messenger.send(name, codec.encodeMethodCall(new MethodCall(method, arguments)), callback == null ? null : reply -> {
            if (reply == null) {
                callback.notImplemented();
                return;
            }
            Object value;
            try {
                value = codec.decodeEnvelope(reply);
            } catch (FlutterException error) {
                callback.error(error.code, error.getMessage(), error.details);
                return;
            }
            callback.success(value);
        });
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.setMessageHandler(name, handler == null ? null : (message, reply) -> {
            MethodCall call = codec.decodeMethodCall(message);
            boolean[] replied = {false};
            try {
                handler.onMethodCall(call, new Result() {
                    @Override
                    public void success(Object result) {
                        replied[0] = true;
                        reply.reply(codec.encodeSuccessEnvelope(result));
                    }

                    @Override
                    public void error(String errorCode, String errorMessage, Object errorDetails) {
                        replied[0] = true;
                        reply.reply(codec.encodeErrorEnvelope(errorCode, errorMessage, errorDetails));
                    }

                    @Override
                    public void notImplemented() {
                        replied[0] = true;
                        reply.reply(null);
                    }
                });
            } catch (RuntimeException error) {
                // Once replied, the failure is the reply's own (the sender's callback runs on this
                // thread here) and goes on to the caller.
                if (replied[0]) throw error;
                Log.e("MethodChannel#" + name, "Failed to handle method call", error);
                reply.reply(codec.encodeErrorEnvelope("error", error.getMessage(), Log.getStackTraceString(error)));
            }
        });
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }
}
