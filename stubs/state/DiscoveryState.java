/*
 * Stand-in for the mDNS discovery state of an outside ADB library, shared by its discovery and
 * resolve listeners: the NsdManager, the listener told of endpoints, the context, whether
 * discovery runs and whether results are still wanted, and the name of the service reported.
 */
package state;

public final class DiscoveryState {
    public Object context;
    public Object nsdManager;
    public Object listener;
    public Object serviceName;
    public volatile boolean discovering;
    public volatile boolean active;

    public DiscoveryState(Object context, Object nsdManager, Object listener) {
        this.context = context;
        this.nsdManager = nsdManager;
        this.listener = listener;
    }
}
