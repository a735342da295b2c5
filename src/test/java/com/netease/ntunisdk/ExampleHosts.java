package com.netease.ntunisdk;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Test plumbing: https requests to the placeholder hosts of the common server and of HTTPDNS
 * (names the code holds) go to the stand-in server on 127.0.0.1; https to any other host is left
 * to the JVM's own handler.
 */
final class ExampleHosts {
    private static final Set<String> HOSTS = new HashSet<String>(Arrays.asList(
            "common-server.example", "httpdns-entry.example", "httpdns-node.example"));
    private static volatile int port;
    private static boolean installed;

    private ExampleHosts() {
    }

    static synchronized void routeTo(int localPort) throws MalformedURLException {
        port = localPort;
        if (installed) {
            return;
        }
        // Made before the factory is set, so it keeps the JVM's https handler for other hosts.
        final URL plainHttps = new URL("https://localhost/");
        URL.setURLStreamHandlerFactory(new URLStreamHandlerFactory() {
            @Override
            public URLStreamHandler createURLStreamHandler(String protocol) {
                if (!"https".equals(protocol)) {
                    return null;
                }
                return new URLStreamHandler() {
                    @Override
                    protected URLConnection openConnection(URL u) throws IOException {
                        if (HOSTS.contains(u.getHost())) {
                            return new URL("http", "127.0.0.1", port, u.getFile()).openConnection();
                        }
                        return new URL(plainHttps, u.toExternalForm()).openConnection();
                    }
                };
            }
        });
        installed = true;
    }
}
