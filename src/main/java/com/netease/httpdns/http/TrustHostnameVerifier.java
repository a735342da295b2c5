/*
 * Accepts a TLS session only when a DNS name in the peer's leaf certificate matches a host fixed
 * at construction; the hostname the connection reports is ignored.
 */
package com.netease.httpdns.http;

import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

/**
 * Requests go to server IPs, so the certificate is checked against the service's own host name
 * instead of the address in the URL.
 */
public class TrustHostnameVerifier implements HostnameVerifier {
    private final String host;

    public TrustHostnameVerifier(String host) {
        this.host = host;
    }

    @Override
    public boolean verify(String hostname, SSLSession session) {
        try {
            Certificate[] certificates = session.getPeerCertificates();
            // Only the first (leaf) certificate is checked; an empty chain or a non-X.509 one is
            // rejected.
            if (certificates.length == 0 || !(certificates[0] instanceof X509Certificate)) {
                return false;
            }
            Collection<List<?>> names = ((X509Certificate) certificates[0]).getSubjectAlternativeNames();
            if (names == null) {
                return false;
            }
            for (List<?> name : names) {
                // type 2 is a DNS name
                if (name.size() > 1 && Integer.valueOf(2).equals(name.get(0)) && matches(String.valueOf(name.get(1)))) {
                    return true;
                }
            }
        } catch (Exception e) {
            // Any failure while reading the session or the certificate, such as an unverified
            // peer, counts as a mismatch.
            return false;
        }
        return false;
    }

    private boolean matches(String pattern) {
        // One wildcard label only: "*.example.com" matches "a.example.com" but not
        // "a.b.example.com", because only the host's first label is dropped before comparing.
        if (pattern.startsWith("*.")) {
            int dot = host.indexOf('.');
            return dot > 0 && host.substring(dot + 1).equalsIgnoreCase(pattern.substring(2));
        }
        return host.equalsIgnoreCase(pattern);
    }
}
