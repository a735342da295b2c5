/*
 * Runs the system ping once against the address's numeric IP and collects its merged output. It
 * reports the address as reachable, with the round-trip time parsed from that output, or as timed
 * out.
 */
package com.draletro.impl.ping;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One ping through the system's ping command; where the command can't run the caller falls back
 * to InetAddress.isReachable.
 */
public final class PingCommand {
    /**
     * Matches text such as "time=23.4 ms" or "time=23.4ms"; group 1 is "23.4", which is parsed to
     * 23.4f.
     */
    private static final Pattern TIME = Pattern.compile("time=([0-9.]+) ?ms");

    public static PingResult execute(InetAddress address, PingOptions options) throws IOException, InterruptedException {
        // -c 1 sends a single echo request and -W 1 bounds the wait for its reply. getHostAddress
        // passes the literal IP, so ping does no name lookup.
        Process process = new ProcessBuilder("ping", "-c", "1", "-W", "1", address.getHostAddress())
                .redirectErrorStream(true).start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The output is drained before waitFor so that a full pipe can't stall the child process.
        // Because stderr is merged in, error text also ends up in fullString.
        try (InputStream in = process.getInputStream()) {
            byte[] buf = new byte[512];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        }
        int exit = process.waitFor();
        PingResult result = new PingResult(address);
        result.fullString = out.toString("UTF-8");
        Matcher m = TIME.matcher(result.fullString);
        // Both checks must pass. A zero exit without a time= match, or a match with a nonzero
        // exit, is reported as unreachable.
        if (exit == 0 && m.find()) {
            result.reachable = true;
            result.result = m.group();
            result.timeTaken = Float.parseFloat(m.group(1));
        } else {
            result.reachable = false;
            result.error = "Timed Out";
        }
        return result;
    }
}
