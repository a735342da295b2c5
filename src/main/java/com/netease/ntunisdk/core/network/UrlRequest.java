/*
 * Sends one request on the calling thread over HttpURLConnection and returns the status with the
 * full body bytes. A DNS result swaps the host in the URL for its IP while the Host header keeps
 * the name. XSignHandler is the hook through which Request adds a signature header before sending.
 */
package com.netease.ntunisdk.core.network;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends one HTTP request and reads its answer, whatever the status code.
 */
public final class UrlRequest {
    /** Adds a signature header made from the URL and the sent parameters. */
    public interface XSignHandler {
        void handleXSign(HashMap<String, String> headers, String url, String queryString);
    }

    private UrlRequest() {
    }

    public static UrlResponse send(UrlMethod method, String url, Map<String, String> headers, byte[] body,
                                   ResolveDnsResult dns) throws IOException {
        String target = url;
        if (dns != null && dns.host != null && dns.ip != null) {
            // Pattern.quote makes the dots in the host literal. Only the first //host is replaced,
            // so a later match in the path is left alone.
            target = url.replaceFirst("//" + java.util.regex.Pattern.quote(dns.host), "//" + dns.ip);
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
        try {
            // Ten seconds each for connecting and for reading.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod(method.getValue());
            // A changed URL means the swap happened, so the Host header restores the name the
            // server expects. If the URL did not contain the host, no swap happens and no Host
            // header is set.
            if (!target.equals(url)) {
                conn.setRequestProperty("Host", dns.host);
            }
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    conn.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            // A body given with GET is not written.
            if (body != null && method == UrlMethod.POST) {
                conn.setDoOutput(true);
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.close();
            }
            int code = conn.getResponseCode();
            // For status 400 and up getInputStream would throw, so the error stream is read
            // instead. It may be null, which leaves the body empty.
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buf = new byte[4096];
                int n;
                // read returns -1 at the end; the loop stops on any value that is not above zero.
                while ((n = in.read(buf)) > 0) {
                    bytes.write(buf, 0, n);
                }
                in.close();
            }
            return new UrlResponse(code, bytes.toByteArray());
        } finally {
            // Runs on success and on exception, releasing the connection either way.
            conn.disconnect();
        }
    }
}
