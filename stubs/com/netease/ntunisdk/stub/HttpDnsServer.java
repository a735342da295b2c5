// Stand-in for the maker's HTTPDNS service: server list (/anycast) and resolver (/v2/) on 127.0.0.1.
package com.netease.ntunisdk.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * /anycast lists the resolver node by area; /v2/?domain= answers the addresses registered for
 * the domain, or status 404 for an unknown one. A resolver call whose AUTH-PROJECT/AUTH-TOKEN do
 * not match the project's gets HTTP 403.
 */
public final class HttpDnsServer implements HttpHandler {
    private final HttpServer server;
    private final String project;
    private final String token;
    private final String nodeName;
    private final Map<String, String> domains = new HashMap<String, String>();

    public HttpDnsServer(String project, String token, String nodeName) throws IOException {
        this.project = project;
        this.token = token;
        this.nodeName = nodeName;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public synchronized void addDomain(String domain, String ip) {
        domains.put(domain, ip);
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if ("/anycast".equals(path)) {
                JSONArray nodes = new JSONArray().put(nodeName);
                send(exchange, 200, new JSONObject().put("mainland", nodes).put("oversea", nodes));
                return;
            }
            if (!"/v2/".equals(path)) {
                send(exchange, 404, new JSONObject().put("status", 404));
                return;
            }
            if (!project.equals(exchange.getRequestHeaders().getFirst("AUTH-PROJECT"))
                    || !token.equals(exchange.getRequestHeaders().getFirst("AUTH-TOKEN"))) {
                send(exchange, 403, new JSONObject().put("status", 403));
                return;
            }
            String domain = "";
            String query = exchange.getRequestURI().getRawQuery();
            for (String pair : query == null ? new String[0] : query.split("&")) {
                String[] kv = pair.split("=", 2);
                if ("domain".equals(kv[0]) && kv.length > 1) {
                    domain = URLDecoder.decode(kv[1], "UTF-8");
                }
            }
            String ip;
            synchronized (this) {
                ip = domains.get(domain);
            }
            JSONObject answer = new JSONObject().put("domain", domain);
            if (ip == null) {
                answer.put("status", 404);
            } else {
                answer.put("ips", new JSONArray().put(ip)).put("ttl", 60);
            }
            send(exchange, 200, answer);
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
