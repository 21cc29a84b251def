/* Stand-in for dnssd (com.github.druk.dnssd): what a resolve reports. */
package com.github.druk.dnssd;

import java.util.Map;

public interface ResolveListener {
    void serviceResolved(DNSSDService resolver, int flags, int ifIndex, String fullName, String hostName, int port,
                         Map<String, String> txtRecord);

    void operationFailed(DNSSDService service, int errorCode);
}
