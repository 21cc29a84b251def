/* Stand-in for dnssd (com.github.druk.dnssd): DNS-SD browse and resolve in the "local." domain, done over
 * multicast DNS by JmDNS (org.jmdns), off the calling thread. Listeners are called on a background thread. */
package com.github.druk.dnssd;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceInfo;
import javax.jmdns.ServiceListener;

public class DNSSDBindable {

    private static final String DOMAIN = "local.";
    private static final int FAILED = -65537;
    private static final long RESOLVE_TIMEOUT_MS = 5000;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final WifiManager.MulticastLock lock;
    private JmDNS jmdns;

    public DNSSDBindable(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        lock = wifi == null ? null : wifi.createMulticastLock("dnssd");
    }

    public DNSSDService browse(final String regType, final BrowseListener listener) {
        final String type = regType(regType) + DOMAIN;
        final ServiceListener[] registered = new ServiceListener[1];
        final DNSSDService browser = () -> executor.execute(() -> {
            if (jmdns != null && registered[0] != null) {
                jmdns.removeServiceListener(type, registered[0]);
                close();
            }
        });
        executor.execute(() -> {
            try {
                registered[0] = new ServiceListener() {
                    @Override
                    public void serviceAdded(ServiceEvent event) {
                        // Flags and interface index are always reported as 0 in this stub, whereas
                        // the dnssd library passes on the values given by the mDNS daemon.
                        listener.serviceFound(browser, 0, 0, event.getName(), regType(regType), DOMAIN);
                    }

                    @Override
                    public void serviceRemoved(ServiceEvent event) {
                        listener.serviceLost(browser, 0, 0, event.getName(), regType(regType), DOMAIN);
                    }

                    @Override
                    public void serviceResolved(ServiceEvent event) {
                    }
                };
                open().addServiceListener(type, registered[0]);
            } catch (IOException | RuntimeException e) {
                listener.operationFailed(browser, FAILED);
            }
        });
        return browser;
    }

    public DNSSDService resolve(final int flags, final int ifIndex, final String serviceName, final String regType,
                                final String domain, final ResolveListener listener) {
        final boolean[] stopped = new boolean[1];
        // Stopping here only keeps the listener from being called; a lookup already queued or
        // running still goes on until its five-second limit, unlike the dnssd library, where stop
        // ends the operation.
        final DNSSDService resolver = () -> stopped[0] = true;
        executor.execute(() -> {
            ServiceInfo info = null;
            try {
                // The flags and ifIndex arguments play no part in this lookup and are only echoed
                // back to the listener, unlike the dnssd library, which resolves with them.
                info = open().getServiceInfo(regType(regType) + domain, serviceName, RESOLVE_TIMEOUT_MS);
            } catch (IOException | RuntimeException ignored) {
            }
            if (stopped[0]) {
                return;
            }
            if (info == null) {
                listener.operationFailed(resolver, FAILED);
                return;
            }
            Map<String, String> txt = new HashMap<>();
            for (String key : Collections.list(info.getPropertyNames())) {
                txt.put(key, info.getPropertyString(key));
            }
            listener.serviceResolved(resolver, flags, ifIndex, info.getQualifiedName(), info.getServer(), info.getPort(), txt);
        });
        return resolver;
    }

    /** "_x._tcp" and "_x._tcp." both become "_x._tcp.". */
    private static String regType(String regType) {
        return regType.endsWith(".") ? regType : regType + ".";
    }

    private JmDNS open() throws IOException {
        if (jmdns == null) {
            if (lock != null) {
                lock.acquire();
            }
            jmdns = JmDNS.create();
        }
        return jmdns;
    }

    private void close() {
        try {
            jmdns.close();
        } catch (IOException ignored) {
        }
        jmdns = null;
        if (lock != null && lock.isHeld()) {
            lock.release();
        }
    }
}
