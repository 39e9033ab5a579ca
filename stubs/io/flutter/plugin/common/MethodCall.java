/*
 * Stand-in for the Flutter embedding's MethodCall (io.flutter, not served on Maven Central): a
 * method name and its arguments.
 */
package io.flutter.plugin.common;

import java.util.Map;

public final class MethodCall {
    public final String method;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        if (method == null) throw new NullPointerException("method");
        this.method = method;
        this.arguments = arguments;
    }

    /**
     * The value under key when the arguments are a map; null when there are no arguments. Other
     * arguments have no keys, and asking for one throws ClassCastException.
     */
    @SuppressWarnings("unchecked")
    public <T> T argument(String key) {
        if (arguments == null) return null;
        if (arguments instanceof Map) return (T) ((Map<?, ?>) arguments).get(key);
        throw new ClassCastException("Arguments are not a map: " + arguments.getClass().getName());
    }
}
