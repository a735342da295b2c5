/*
 * Mutable outcome of one ping to a fixed address; PingThread counts any non-null error as a lost
 * packet and otherwise uses timeTaken, in milliseconds, as the round trip.
 */
package com.draletro.impl.ping;

import java.net.InetAddress;

public final class PingResult {
    public String error = null;
    public boolean reachable;
    public float timeTaken;
    public String fullString;
    public String result;
    public final InetAddress address;
    public PingResult(InetAddress address) {
        this.address = address;
    }

    public String toString() {
        return "PingResult{ia=" + this.address + ", isReachable=" + this.reachable + ", error='" + this.error + "', timeTaken=" + this.timeTaken + ", fullString='" + this.fullString + "', result='" + this.result + "'}";
    }
}
