/*
 * Runs each reachability check as a plain TCP connect on a single background thread, so checks
 * queue and run in order. Only failures are reported to the analytics.
 */
package com.privilin.hmcp.utils;

import com.privilin.hmcp.countly.CountlyUtil;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Checks in the background that a stream's resolved address answers on its port; a failure is
 * reported to the analytics.
 */
public class ConnectivityCheck {

    private static final ConnectivityCheck sInstance = new ConnectivityCheck();
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    public static ConnectivityCheck getInstance() {
        return sInstance;
    }

    public void postCheckTask(final String name, final String ip, final int port) {
        mExecutor.execute(() -> {
            try (Socket socket = new Socket()) {
                // Waits at most 3000 ms. A host that cannot be resolved or an out-of-range port
                // fails here and is reported with its message.
                socket.connect(new InetSocketAddress(ip, port), 3000);
            } catch (IOException | IllegalArgumentException e) {
                CountlyUtil.recordErrorEvent(name + " " + ip + ":" + port + " not reachable: " + e.getMessage());
            }
        });
    }
}
