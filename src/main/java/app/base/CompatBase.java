package app.base;

/**
 * A wrapped platform object that a compat layer calls through.
 */
public class CompatBase {
    public final Object device;

    public CompatBase(Object device) {
        this.device = device;
    }
}
