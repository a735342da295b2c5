/*
 * Runs a ping loop on a thread named doPing: it resolves the session host to an address if none is
 * set, then repeatedly calls PingCommand.execute, falling back to InetAddress.isReachable when
 * that throws anything other than InterruptedException. Each result goes to onResponse before
 * being folded into counts, total, min and max time and the largest jump between successive
 * successful round trips. When the count runs out the listener receives finished with a PingStats;
 * setting cancelled ends the loop without finished, and resolution failures go to onError and stop
 * the thread.
 */
package com.draletro.impl.ping;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

public final class PingThread extends Thread {

    public final PingSession target;
    public final PingSession.PingListener listener;

    public PingThread(PingSession session, PingSession.PingListener pingListener) {
        super("doPing");
        this.target = session;
        this.listener = pingListener;
    }

    @Override
    public final void run() {
        PingSession session = this.target;

        try {
            InetAddress address = this.target.address;
            if (address == null) {
                String host = this.target.host;
                if (host != null)
                    this.target.address = InetAddress.getByName(host);
            }
        } catch (UnknownHostException e) {
            listener.onError(e);
            return;
        }

        // Reached when both host and address are null; reported through onError rather than
        // thrown.
        if (this.target.address == null) {
            NullPointerException e = new NullPointerException("Address is null");
            listener.onError(e);
            return;
        }

        // Clears any earlier cancellation so a reused session runs again; cancelling mid-run stops
        // after the current ping.
        session.cancelled = false;
        int count = session.count;
        long noPings = 0;
        long packetsLost = 0;
        float totalTimeTaken = 0;
        // -1 marks min and max as unset until the first successful ping.
        float minTimeTaken = -1;
        float maxTimeTaken = -1;
        float lastRtt = 0;
        float currentMaxJitter = 0;

        while (true) {
            // a count of 0 pings until cancelled
            if (count <= 0 && session.count != 0) {
                if (listener != null) {
                    PingStats pingStats = new PingStats(session.address, noPings, packetsLost, totalTimeTaken, minTimeTaken, maxTimeTaken, currentMaxJitter);
                    listener.finished(pingStats, currentMaxJitter);
                }
                return;
            }
            float rtt;
            InetAddress ia = session.address;
            PingOptions pingOptions = session.options;
            PingResult pingResult;
            try {
                pingResult = PingCommand.execute(ia, pingOptions);
            } catch (InterruptedException e) {
                pingResult = new PingResult(ia);
                pingResult.reachable = false;
                pingResult.error = "Interrupted";
            } catch (Exception ignored) {
                pingResult = new PingResult(ia);
                try {
                    if (ia == null) {
                        pingResult.reachable = false;
                    } else {
                        long before = System.nanoTime();
                        int timeout = 1000;
                        // any network interface, TTL 128
                        boolean isReachable = ia.isReachable(null, 128, timeout);
                        pingResult.timeTaken = ((float)(System.nanoTime() - before)) / 1000000;
                        pingResult.reachable = isReachable;
                        if (!isReachable)
                            pingResult.error = "Timed Out";
                    }
                } catch (IOException e1) {
                    pingResult.reachable = false;
                    pingResult.error = "IOException: " + e1.getMessage();
                }
            }
            PingSession.PingListener pingListener = listener;
            if (pingListener != null) {
                // onResponse sees jitter accumulated before this result, so the current ping's
                // jump appears only with the next response.
                pingListener.onResponse(pingResult, currentMaxJitter);
            }
            ++noPings;
            // Any error text counts as lost, including Interrupted and Timed Out; lost pings leave
            // lastRtt unchanged, so jitter is measured across them.
            if (pingResult.error != null) {
                ++packetsLost;
            } else {
                rtt = pingResult.timeTaken;
                totalTimeTaken += rtt;

                if (maxTimeTaken == -1 || rtt > maxTimeTaken) {
                    maxTimeTaken = rtt;
                }

                if (minTimeTaken == -1 || rtt < minTimeTaken) {
                    minTimeTaken = rtt;
                }

                // lastRtt of 0 means no earlier success, so the first success adds no jitter; e.g.
                // 20 then 35 ms makes the maximum at least 15.
                if (lastRtt != 0) {
                    float jitter = Math.abs(rtt - lastRtt);
                    currentMaxJitter = Math.max(currentMaxJitter, jitter);
                }

                lastRtt = rtt;
            }
            count--;
            if (target.cancelled)
                return;
            try {
                // sleep(0) adds no real pause between pings; an interrupt here is printed and the
                // loop continues.
                sleep(0);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
