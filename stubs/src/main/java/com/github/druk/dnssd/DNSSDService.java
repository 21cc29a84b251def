/* Stand-in for dnssd (com.github.druk.dnssd): a running browse or resolve operation. */
package com.github.druk.dnssd;

public interface DNSSDService {
    void stop();
}
