package app.base;

/**
 * Turns one value into another.
 */
public interface MediaInfo {
    Object apply(Object input);
}
