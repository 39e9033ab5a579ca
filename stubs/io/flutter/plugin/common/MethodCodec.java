/*
 * Stand-in for the Flutter embedding's MethodCodec (io.flutter, not served on Maven Central): method
 * calls and their reply envelopes as bytes.
 */
package io.flutter.plugin.common;

import java.nio.ByteBuffer;

public interface MethodCodec {
    ByteBuffer encodeMethodCall(MethodCall methodCall);

    MethodCall decodeMethodCall(ByteBuffer methodCall);

    ByteBuffer encodeSuccessEnvelope(Object result);

    ByteBuffer encodeErrorEnvelope(String errorCode, String errorMessage, Object errorDetails);

    /** Returns the result of a success envelope; an error envelope is thrown as a FlutterException. */
    Object decodeEnvelope(ByteBuffer envelope);
}
