/*
 * Tracks network service discovery. Start and stop callbacks set the shared discovering flag. Each
 * found service is resolved through a new NsdResolveListener that shares this state. The loss of
 * the service whose name a resolve stored is reported to the transport listener.
 */
package app.discovery;

import state.DiscoveryState;

import transport.TransportListener;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

// Resolves each found service and reports when the remembered service is lost.
public final class NsdDiscoveryListener implements NsdManager.DiscoveryListener {
    public final DiscoveryState state;

    public NsdDiscoveryListener(DiscoveryState state) {
        this.state = state;
    }

    @Override
    public void onDiscoveryStarted(String serviceType) {
        state.discovering = true;
    }

    @Override
    public void onServiceFound(NsdServiceInfo serviceInfo) {
        // Every resolve listener gets the same state object, so the serviceName it stores is what
        // onServiceLost checks later.
        DiscoveryState state = this.state;
        ((NsdManager) state.nsdManager).resolveService(serviceInfo, new NsdResolveListener(state));
    }

    @Override
    public void onServiceLost(NsdServiceInfo serviceInfo) {
        DiscoveryState state = this.state;
        // Only the stored service counts. Other lost services, and any loss before a name is
        // stored, are ignored. Port -1 marks the endpoint as gone.
        if (state.serviceName != null && ((String) state.serviceName).equals(serviceInfo.getServiceName())) {
            ((TransportListener) state.listener).onEndpointChanged(serviceInfo.getHost(), -1);
        }
    }

    @Override
    public void onDiscoveryStopped(String serviceType) {
        state.discovering = false;
    }

    @Override
    public void onStartDiscoveryFailed(String serviceType, int errorCode) {}

    @Override
    public void onStopDiscoveryFailed(String serviceType, int errorCode) {}
}
