/*
 * Stand-in for the Flutter embedding's FlutterException (io.flutter, not served on Maven Central):
 * an error reply decoded from an envelope.
 */
package io.flutter.plugin.common;

public class FlutterException extends RuntimeException {
    public final String code;
    public final Object details;

    FlutterException(String code, String message, Object details) {
        super(message);
        this.code = code;
        this.details = details;
    }
}
