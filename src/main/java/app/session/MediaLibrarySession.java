package app.session;

/**
 * A library session; its work is done by impl.
 */
public final class MediaLibrarySession {
    public final SessionState impl;

    public MediaLibrarySession(SessionState impl) {
        this.impl = impl;
        impl.instance = this;
    }
}
