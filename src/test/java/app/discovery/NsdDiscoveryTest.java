/*
 * Runs NsdDiscoveryListener and NsdResolveListener against Robolectric's NsdManager shadow, with a
 * DiscoveryState whose TransportListener records each report as host, space, port. The tests
 * expect a resolved address to be reported while the state is active, the address belongs to this
 * device and something listens on the port, and not when any one of these fails. Losing the
 * reported service is reported with port -1. Listening ports come from ServerSockets bound to
 * loopback on port 0.
 */
package app.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Looper;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNsdManager;

import state.DiscoveryState;
import transport.TransportListener;

@RunWith(RobolectricTestRunner.class)
public class NsdDiscoveryTest {
    private static final String TYPE = "_adb-tls-connect._tcp";
    private static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> endpoints = new ArrayList<>();
    private NsdManager nsd;
    private DiscoveryState state;

    @Before
    public void setUp() {
        nsd = app.getSystemService(NsdManager.class);
        TransportListener listener = (host, port) -> endpoints.add(host + " " + port);
        state = new DiscoveryState(app, nsd, listener);
        // The listeners act only while active; the second test clears it to show that reports
        // stop.
        state.active = true;
    }

    @Test
    public void findsALocalServiceAndItsLoss() throws Exception {
        try (ServerSocket service = new ServerSocket(0, 1, LOOPBACK)) {
            int port = service.getLocalPort();
            nsd.discoverServices(TYPE, NsdManager.PROTOCOL_DNS_SD, new NsdDiscoveryListener(state));
            // Runs the discovery-started callback queued on the main looper.
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            assertTrue(state.discovering);

            ShadowNsdManager shadow = Shadows.shadowOf(nsd);
            // Found services carry no host and port 0 until they are resolved.
            NsdServiceInfo found = info("adb-phone", null, 0);
            shadow.getDiscoveryListeners(TYPE).get(0).onServiceFound(found);
            // The shadow holds the listeners that discovery and resolution registered, so the test
            // calls them directly with the found and resolved infos.
            shadow.getResolveListeners(found).get(0).onServiceResolved(info("adb-phone", LOOPBACK, port));
            assertEquals(List.of(LOOPBACK + " " + port), endpoints);

            NsdManager.DiscoveryListener discovery = shadow.getDiscoveryListeners(TYPE).get(0);
            // Loss of a service under another name is ignored; loss of adb-phone reports its host
            // with port -1.
            discovery.onServiceLost(info("adb-other", LOOPBACK, 0));
            discovery.onServiceLost(info("adb-phone", LOOPBACK, 0));
            assertEquals(List.of(LOOPBACK + " " + port, LOOPBACK + " -1"), endpoints);
        }
    }

    @Test
    public void reportsOnlyATakenPortOnThisDevicesAddressWhileActive() throws Exception {
        NsdResolveListener resolve = new NsdResolveListener(state);
        int freePort;
        try (ServerSocket probe = new ServerSocket(0, 1, LOOPBACK)) {
            freePort = probe.getLocalPort();
        }
        resolve.onServiceResolved(info("free", LOOPBACK, freePort));
        // 192.0.2.1 is a documentation address: no interface holds it, nothing is sent to it.
        InetAddress elsewhere = InetAddress.getByAddress(new byte[] {(byte) 192, 0, 2, 1});
        try (ServerSocket service = new ServerSocket()) {
            service.bind(new InetSocketAddress(LOOPBACK, 0), 1);
            // Something listens on loopback, but the resolved host is elsewhere, so nothing is
            // reported.
            resolve.onServiceResolved(info("remote", elsewhere, service.getLocalPort()));
            state.active = false;
            // Address and port both qualify, but the state is no longer active.
            resolve.onServiceResolved(info("late", LOOPBACK, service.getLocalPort()));
        }

        assertTrue(endpoints.isEmpty());
        // serviceName stays null, since none of the three resolutions was accepted.
        assertEquals(null, state.serviceName);
    }

    private static NsdServiceInfo info(String name, InetAddress host, int port) {
        NsdServiceInfo info = new NsdServiceInfo();
        info.setServiceName(name);
        info.setServiceType(TYPE);
        if (host != null) info.setHost(host);
        info.setPort(port);
        return info;
    }
}
