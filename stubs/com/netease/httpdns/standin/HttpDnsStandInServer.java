// Stand-in for the maker's HttpDNS service (server list /httpdns/v2/s and resolver /httpdns/v2/d), HTTPS on 127.0.0.1:443.
package com.netease.httpdns.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.SSLContext;

/**
 * /s answers the resolver list: this server itself, at the address the request reached it on.
 * /d?domain=a,b answers the addresses registered for each known domain (unknown ones are left
 * out). A request without the SDK's version header gets HTTP 400.
 */
public class HttpDnsStandInServer {
    private final HttpsServer server;
    private final Map<String, List<String>> domains = new ConcurrentHashMap<>();
    private final int ttl;

    public HttpDnsStandInServer(SSLContext sslContext, int ttlSeconds) throws IOException {
        ttl = ttlSeconds;
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        server.createContext("/httpdns/v2/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** Registers the addresses a domain resolves to. */
    public void addDomain(String domain, List<String> ips) {
        domains.put(domain, ips);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            if (exchange.getRequestHeaders().getFirst("X-SDK-VERSION") == null) {
                send(exchange, 400, new JSONObject().put("error", "missing sdk version"));
                return;
            }
            String path = exchange.getRequestURI().getPath();
            if (path.endsWith("/s")) {
                String self = exchange.getLocalAddress().getAddress().getHostAddress();
                JSONObject entry = new JSONObject().put("host", self).put("port", "443");
                send(exchange, 200, new JSONObject().put("prefer", "ipv4").put("servers", new JSONArray().put(entry)));
                return;
            }
            if (!path.endsWith("/d")) {
                send(exchange, 404, new JSONObject().put("error", "not found"));
                return;
            }
            JSONArray data = new JSONArray();
            String query = exchange.getRequestURI().getRawQuery();
            for (String pair : query == null ? new String[0] : query.split("&")) {
                String[] kv = pair.split("=", 2);
                if (!"domain".equals(kv[0]) || kv.length < 2) {
                    continue;
                }
                for (String domain : URLDecoder.decode(kv[1], "UTF-8").split(",")) {
                    List<String> ips = domains.get(domain);
                    if (ips != null) {
                        data.put(new JSONObject().put("host", domain).put("ips", new JSONArray(ips))
                                .put("ipv6s", new JSONArray()).put("ttl", ttl));
                    }
                }
            }
            send(exchange, 200, new JSONObject().put("data", data));
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private static void send(HttpExchange exchange, int status, JSONObject answer) throws IOException {
        byte[] bytes = answer.toString().getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
