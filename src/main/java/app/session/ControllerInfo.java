package app.session;

/**
 * A connected controller: its interface version (0 for a legacy browser) and its channel.
 */
public final class ControllerInfo {
    public final int version;
    public final ControllerBinder binder;

    public ControllerInfo(int version, ControllerBinder binder) {
        this.version = version;
        this.binder = binder;
    }
}
