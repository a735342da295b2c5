// Stand-in for the cloud-play vendor's speed-test service and dial point, on 127.0.0.1: /v1/speed/getspeedurl names this server's /bw/<bytes> as the download to measure.
package com.draletro.server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class SpeedServer {
    private final HttpServer server;
    /** The query of the last dial point request. */
    public volatile String query;

    /** Dial point answered: its area type and how many bytes its download holds. */
    public SpeedServer(int areaType, int bytes) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/v1/speed/getspeedurl", exchange -> {
            query = exchange.getRequestURI().getQuery();
            byte[] body = ("{\"ret\":{\"code\":0,\"msg\":\"ok\"},\"body\":{\"dial_point\":{\"bw_download_url\":\""
                    + baseUrl() + "/bw/" + bytes + "\",\"area_type\":" + areaType + "}}}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.createContext("/bw/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            int size = Integer.parseInt(path.substring(path.lastIndexOf('/') + 1));
            exchange.sendResponseHeaders(200, size);
            try (OutputStream out = exchange.getResponseBody()) {
                byte[] chunk = new byte[4096];
                for (int left = size; left > 0; left -= chunk.length) {
                    out.write(chunk, 0, Math.min(left, chunk.length));
                }
            }
        });
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void close() {
        server.stop(0);
    }
}
