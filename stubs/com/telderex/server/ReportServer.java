// Stand-in for the maker's analytics report server (/v1/stats/app), HTTPS on 127.0.0.1:18114: keeps each posted report and answers with the event it got.
package com.telderex.server;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportServer {

    private final HttpsServer server;
    /** The reports received, in order. */
    public final List<JSONObject> reports = new CopyOnWriteArrayList<>();

    public ReportServer(SSLContext sslContext) throws IOException {
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 18114), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        server.createContext("/v1/stats/app", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) != -1) {
                    body.write(buf, 0, n);
                }
            }
            int status;
            String answer;
            try {
                JSONObject report = new JSONObject(body.toString("UTF-8"));
                reports.add(report);
                status = 200;
                answer = "{\"code\":0,\"event\":" + JSONObject.quote(report.optString("event")) + "}";
            } catch (JSONException e) {
                status = 400;
                answer = "{\"code\":400}";
            }
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    public void close() {
        server.stop(0);
    }
}
