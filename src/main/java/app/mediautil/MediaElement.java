package app.mediautil;

/**
 * An element of a media list, shown through a View2.
 */
public class MediaElement {
}
