package com.netease.mpay.widget;

import com.netease.mpay.Logger2;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The route and ping part of the network test, run with the system's ping command against each host
 * of the SDK's servers: the route first (one ping a hop with a growing TTL, as traceroute does, up
 * to the host or three silent hops in a row), then three pings of the host. Setting the listener
 * starts the run in the background; the listener gets the whole output once it is done. cancel
 * stops the run and drops its output.
 */
public class NetTestRunner {
    private static final int MAX_HOPS = 30;
    private static final int MAX_SILENT_HOPS = 3;
    // "From 10.0.0.1 icmp_seq=1 Time to live exceeded": the hop that dropped the ping
    private static final Pattern HOP = Pattern.compile("^From ([^\\s:]+)", Pattern.MULTILINE);
    // "64 bytes from 127.0.0.1: icmp_seq=1 ttl=64 time=0.05 ms": the host answered
    private static final Pattern REPLY = Pattern.compile("bytes from ([^\\s:]+).*time[=<]([\\d.]+ ?ms)");

    public interface ResultListener {
        void onOutput(String text);
    }

    private volatile boolean cancelled;
    private volatile Process process;

    private static class Result {
        int exitCode;
        String output;
    }

    public void setListener(final ResultListener listener) {
        ExecutorHolder.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                StringBuilder out = new StringBuilder();
                for (String host : NetTestInfo.getHosts()) {
                    out.append("traceroute ").append(host).append('\n');
                    traceRoute(host, out);
                    out.append("ping ").append(host).append('\n');
                    out.append(ping("-c", "3", "-W", "2", host).output);
                    if (cancelled) {
                        return;
                    }
                }
                if (listener != null) {
                    listener.onOutput(out.toString());
                }
            }
        });
    }

    public void cancel() {
        cancelled = true;
        Process running = process;
        if (running != null) {
            running.destroy();
        }
    }

    private void traceRoute(String host, StringBuilder out) {
        int silent = 0;
        for (int ttl = 1; ttl <= MAX_HOPS && silent < MAX_SILENT_HOPS && !cancelled; ttl++) {
            Result result = ping("-c", "1", "-W", "1", "-t", String.valueOf(ttl), host);
            Matcher reply = REPLY.matcher(result.output);
            if (reply.find()) {
                out.append(ttl).append("  ").append(reply.group(1)).append("  ").append(reply.group(2)).append('\n');
                return;
            }
            Matcher hop = HOP.matcher(result.output);
            if (hop.find()) {
                out.append(ttl).append("  ").append(hop.group(1)).append('\n');
                silent = 0;
            } else if (1 == result.exitCode) {
                // no answer within the wait: an unknown hop
                out.append(ttl).append("  *\n");
                silent++;
            } else {
                // the command failed (unknown host, no ping on the device ...): its words end the route
                out.append(result.output);
                return;
            }
        }
    }

    private Result ping(String... args) {
        Result result = new Result();
        String[] command = new String[args.length + 1];
        command[0] = "ping";
        System.arraycopy(args, 0, command, 1, args.length);
        StringBuilder output = new StringBuilder();
        try {
            process = new ProcessBuilder(command).redirectErrorStream(true).start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                output.append(line).append('\n');
            }
            result.exitCode = process.waitFor();
        } catch (IOException e) {
            result.exitCode = -1;
            output.append(e.getMessage()).append('\n');
        } catch (InterruptedException e) {
            result.exitCode = -1;
            Thread.currentThread().interrupt();
        } finally {
            process = null;
        }
        result.output = output.toString();
        Logger2.log("nettest " + command[command.length - 1] + ": " + result.output);
        return result;
    }
}
