package app.core2;

/**
 * One entry of the metadata read from a media container.
 */
public interface Metadata {}
