/*
 * Stand-in for a Firebase component that takes a deferred listener once it is available: the
 * listener is attached to source; deviceVersion is the platform's API level.
 */
package registry;

import android.os.Build;
import listeners.ComponentListener;

public class ComponentHolder {
    public ComponentListener listener;
    public final Object source;

    public ComponentHolder(Object source) {
        this.source = source;
    }

    public int deviceVersion() {
        return Build.VERSION.SDK_INT;
    }
}
