package com.netease.ntunisdk;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;

/**
 * Test plumbing: https requests to the placeholder hosts the code names (*.example) go to the
 * stand-in server on 127.0.0.1 instead; other https hosts have no network here.
 */
final class ExampleHosts {
    private static volatile int port;
    private static boolean installed;

    private ExampleHosts() {
    }

    static synchronized void routeTo(int localPort) {
        port = localPort;
        if (installed) {
            return;
        }
        URL.setURLStreamHandlerFactory(new URLStreamHandlerFactory() {
            @Override
            public URLStreamHandler createURLStreamHandler(String protocol) {
                if (!"https".equals(protocol)) {
                    return null;
                }
                return new URLStreamHandler() {
                    @Override
                    protected URLConnection openConnection(URL u) throws IOException {
                        if (!u.getHost().endsWith(".example")) {
                            throw new IOException("no network for " + u.getHost());
                        }
                        return new URL("http", "127.0.0.1", port, u.getFile()).openConnection();
                    }
                };
            }
        });
        installed = true;
    }
}
