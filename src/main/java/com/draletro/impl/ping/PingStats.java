/*
 * Holds the fixed summary of one ping run: the target address, how many pings were sent and lost,
 * and the minimum, maximum and mean round-trip times.
 */
package com.draletro.impl.ping;

import java.net.InetAddress;

public final class PingStats {

    public final InetAddress address;

    /**
     * Counts every ping sent, answered or lost, since the average subtracts packetsLost from it.
     */
    public final long noPings;

    public final float averageTimeTaken;

    public final float minTimeTaken;

    public final float maxTimeTaken;

    public final long packetsLost;


    public PingStats(InetAddress address, long noPings, long packetsLost, float totalTimeTaken, float minTimeTaken, float maxTimeTaken, float currentMaxJitter) {
        this.address = address;
        this.noPings = noPings;
        this.packetsLost = packetsLost;
        // Divides by answered pings only, e.g. 40 ms total over 4 answered pings gives 10. Zero
        // answered pings gives NaN.
        this.averageTimeTaken = totalTimeTaken / (float)(noPings - packetsLost);
        this.minTimeTaken = minTimeTaken;
        this.maxTimeTaken = maxTimeTaken;
    }

    public String toString() {
        return "PingStats{ia=" + this.address + ", noPings=" + this.noPings + ", packetsLost=" + this.packetsLost + ", averageTimeTaken=" + this.averageTimeTaken + ", minTimeTaken=" + this.minTimeTaken + ", maxTimeTaken=" + this.maxTimeTaken + '}';
    }
}
