/*
 * Handles resolved services. It reports one only if the service's host equals an address of a
 * local interface and its port cannot be bound on this device. It then stores the service name in
 * the shared state and reports the host and port to the transport listener, which lets
 * NsdDiscoveryListener detect that service's later loss.
 */
package app.discovery;

import state.DiscoveryState;

import util.NetworkUtil;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.SocketException;
import java.util.Collections;
import java.util.Objects;

import transport.TransportListener;

public final class NsdResolveListener implements NsdManager.ResolveListener {
    public final DiscoveryState state;

    public NsdResolveListener(DiscoveryState state) {
        this.state = state;
    }

    @Override
    public void onResolveFailed(NsdServiceInfo serviceInfo, int errorCode) {}

    @Override
    public void onServiceResolved(NsdServiceInfo serviceInfo) {
        DiscoveryState state = this.state;
        // Resolves that finish while the state is inactive are dropped without a report.
        if (!state.active) {
            return;
        }
        try {
            // Walks every address of every local interface. A match means the service is
            // advertised from this device.
            for (NetworkInterface iface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress inet : Collections.list(iface.getInetAddresses())) {
                    if (Objects.equals(inet.getHostAddress(), serviceInfo.getHost().getHostAddress())) {
                        // The service runs on one of this device's addresses; report it
                        // when its port can not be bound, i.e. it is already taken.
                        int port = serviceInfo.getPort();
                        try (ServerSocket socket = new ServerSocket()) {
                            // If the bind succeeds, nothing is reported. Any IOException, such as
                            // the port already being in use, is treated as the service being live.
                            socket.bind(new InetSocketAddress(NetworkUtil.getIpAddress((Context) state.context), port), 1);
                        } catch (IOException e) {
                            // The stored name is what NsdDiscoveryListener.onServiceLost compares
                            // against.
                            state.serviceName = serviceInfo.getServiceName();
                            ((TransportListener) state.listener).onEndpointChanged(serviceInfo.getHost(), serviceInfo.getPort());
                        }
                    }
                }
            }
        } catch (SocketException e) {
            // If the interfaces cannot be listed, this resolve is dropped with nothing reported.
            e.printStackTrace();
        }
    }
}
