package com.netease.httpdns.request.filter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Keeps a domain from being requested twice at once: handler passes only domains not already in
 * flight and marks them; release unmarks them.
 */
public class HttpDnsDomainCompositeFilter {
    private static final HttpDnsDomainCompositeFilter INSTANCE = new HttpDnsDomainCompositeFilter();
    private final Set<String> inFlight = new HashSet<>();

    public static HttpDnsDomainCompositeFilter getInstance() {
        return INSTANCE;
    }

    public synchronized Collection<String> handler(List<String> domains) {
        List<String> passed = new ArrayList<>();
        for (String domain : domains) {
            if (domain != null && inFlight.add(domain)) {
                passed.add(domain);
            }
        }
        return passed;
    }

    public synchronized void release(Collection<String> domains) {
        inFlight.removeAll(domains);
    }
}
