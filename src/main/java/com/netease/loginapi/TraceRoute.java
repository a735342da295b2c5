/*
 * Implements traceroute with the system ping. runTrace sends one ping for each TTL, starting from
 * the probe's ttl, takes the replying address from each output, and records it as a TraceHop with
 * an elapsed time. lastAddress comes from the "PING name (addr)" header of the TTL-1 probe, and
 * seeing that address again ends the trace. listener, hops, lastAddress and lastRtt are mutable
 * state on the single TraceRouteHolder instance. The caller must set listener before calling
 * runTrace, and both the success and the failure paths clear it and reset the hop data.
 */
package com.netease.loginapi;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

/**
 * TraceRoute Wrapper
 */
public class TraceRoute {

    /**
     * Holds the current trace's hops in TTL order. reset clears it.
     */
    public List<TraceHop> hops = new ArrayList<TraceHop> ();

    /**
     * The target's address, set while ttl is 1. A hop with this address means the target was
     * reached.
     */
    public String lastAddress;

    /**
     * Milliseconds from starting the latest ping to its last From/from line. It is not cleared
     * between probes, so a probe with no such line reuses the previous value.
     */
    public float lastRtt;

    public class TraceProbe {

        /**
         * runTrace changes this in place, and can jump it to 30 for the confirming probe.
         */
        public int ttl;

        public final String host;

        public TraceProbe(String host, int ttl) {

            this.host = host;
            this.ttl = ttl;
        }
    }

    public class TraceHop {

        public String address;

        public float rtt;

        public TraceHop(String host, String address, float rtt) {

            this.address = address;
            this.rtt = rtt;
        }

        @Override
        public String toString() {

            // Address left-aligned in 35 columns and rtt in 10 columns with two decimals, then
            // "ms" and a newline, so joined hops form a table.
            return String.format("%-35s%-10.2fms\n", this.address, this.rtt);
        }
    }

    public interface TraceListener {

        void onTraceSuccess(String message);

        void onTraceFailed();
    }

    public TraceListener listener;

    /**
     * listener must be non-null. Clearing it releases the busy claim that NetDiagnose.traceRoute
     * checks.
     */
    public final void fail() {

        listener.onTraceFailed();
        listener = null;
        this.reset();
    }

    public final void reset() {

        lastAddress = "";
        lastRtt = 0f;
        hops.clear();
    }

    public final String pingOnce(TraceProbe probe) throws IOException {

        // This string is only logged; exec gets the argument array.
        String command = String.format("ping -c 1 -t %d %s", probe.ttl, probe.host);
        Log.d("NetTraceRoute", "command = " + command);
        Process pingProcess;
        String pingRes = "";
        long start = System.nanoTime();
        // "-t" sets the outgoing TTL, so the router at that distance answers with a "From"
        // time-exceeded line.
        pingProcess = Runtime.getRuntime().exec(new String[] {
                "ping", "-c", "1", "-t", String.valueOf(probe.ttl), probe.host
        });
        //  读取ping输出，遇到From行时记录耗时
        BufferedReader reader = new BufferedReader(new InputStreamReader(pingProcess.getInputStream()));
        String line;
        while ((line = reader.readLine()) != null) {
            pingRes += line + "\n";
            // The clock is read at each matching line, so the last one wins. For example,
            // 12,500,000 ns after start gives lastRtt 12.5.
            if (line.contains("From") || line.contains("from")) {
                long elapsed = System.nanoTime() - start;
                this.lastRtt = elapsed / 1000000.f;
            }
        }
        try {
            pingProcess.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Empty output tells runTrace that this probe failed.
        if (pingRes != null && pingRes.equals("")) {
            return "";
        } else if (probe.ttl == 1){
            // The first parentheses hold the target's address, as in "PING name (addr) 56(84)
            // bytes", which gives "addr".
            this.lastAddress = pingRes != null && pingRes.contains("PING") ? pingRes.substring (pingRes.indexOf("(") + 1, pingRes.indexOf(")")) : "";
        }
        return pingRes;
    }

    public final String extractAddress(String line) {

        String address;
        if (line != null && line.contains("From")) {
            //移到第一个From
            line = line.substring(line.indexOf("From") + 5);
            if (line.contains("(")) {
                //ip,设置为括号内
                address = line.substring(line.indexOf("(") + 1, line.indexOf(")"));
            } else {
                //否则取到冒号或空格为止
                String relative = line.substring(0, line.indexOf("\n"));
                // With no parentheses, the address runs up to the first colon or, failing that,
                // the first space. For example, "From gw icmp_seq=1 ..." gives "gw".
                address = relative.substring(0, relative.contains(":") ? relative.indexOf(":") : relative.indexOf(" "));
            }
        } else {
            //  没有From时取括号内的ip
            address = line.substring(line.indexOf("(") + 1, line.indexOf(")"));
        }
        return address;
    }

    public final void runTrace(TraceProbe probe) {

        // The trace is capped at 30 hops. The loop ends when ttl passes 30 or when the target is
        // confirmed.
        while (probe.ttl <= 30) {
            String line = "";
            //  获取一次ping的结果
            try {
                line = this.pingOnce(probe);
            } catch (IOException e) {
                e.printStackTrace();
            }
            //  If result is empty return "" show that it failed.
            if (line.equals("")) { fail(); return; }
            //  获取ping出的结果，整理成一个hop
            TraceHop hop;
            // Both branches take the address from extractAddress. This branch always uses lastRtt.
            if (line.contains("100%") && !line.contains("exceed")) {
                String address = extractAddress(line);
                float rtt = this.lastRtt;
                hop = new TraceHop("", address, rtt);
            } else {
                //  ttl为30时使用输出中的time=，否则使用记录的耗时
                String address = extractAddress(line);
                float rtt;
                // Only the confirming probe at ttl 30 reads ping's own time value. For example,
                // "time=23.4 ms" gives 23.4.
                if (probe.ttl == 30) {
                    String time;
                    if (line.contains("time=")) {
                        int timeIndex = line.indexOf("time=");
                        time = line.substring(timeIndex + 5);
                        time = time.substring(0, time.indexOf(" "));
                    } else {
                        time = "";
                    }
                    // Falls back to the recorded time when there is no "time=" field.
                    rtt = time.equals("") ? this.lastRtt : Float.parseFloat(time);
                } else {
                    rtt = this.lastRtt;
                }
                hop = new TraceHop("", address, rtt);
            }
            //  反向解析hop地址的主机名，结果未使用
            try {
                InetAddress.getByName(hop.address).getHostName();
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }
            //  添加这次hop的结果
            hops.add(hop);
            //  到达目标地址时先把ttl置为30再确认一次，确认后回调结果
            if (!hop.address.equals(this.lastAddress)) {
                if (probe.ttl <= 30) {
                    ++probe.ttl;
                }
            } else {
                if (probe.ttl < 30) {
                    probe.ttl = 30;
                    hops.remove(hops.size() - 1);
                } else {
                    StringBuilder msg = new StringBuilder();
                    for (int i = 0; i < hops.size(); ++i) {
                        msg.append(hops.get(i).toString());
                    }
                    // The listener is cleared and the state reset right after the callback, so the
                    // singleton can be claimed again.
                    listener.onTraceSuccess(msg.toString());
                    listener = null;
                    this.reset();
                    break;
                }
            }
        }
        // A listener is still set here only when ttl passed 30 without confirmation, for example
        // when the ttl-30 probe answered from another address.
        if (listener != null) { fail(); }
    }

    public static class TraceRouteHolder {

        /**
         * There is one shared instance. NetDiagnose serializes its use by claiming listener under
         * this instance's lock.
         */
        public static TraceRoute instance = new TraceRoute();

    }
}
